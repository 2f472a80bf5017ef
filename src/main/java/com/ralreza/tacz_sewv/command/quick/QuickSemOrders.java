package com.ralreza.tacz_sewv.command.quick;

import com.ralreza.tacz_sewv.entity.ai.support.FormationSubjects;
import com.ralreza.tacz_sewv.entity.ai.support.OrderStandDown;
import com.ralreza.tacz_sewv.entity.ai.support.TimedCeaseFire;
import com.ralreza.tacz_sewv.fob.FobSupport;
import com.ralreza.tacz_sewv.order.OrderBatch;
import com.ralreza.tacz_sewv.order.OrderGuard;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** Gives a plain SEM order to a quick-order selection, the way a direct SEM order would land. */
public final class QuickSemOrders {
    private QuickSemOrders() {}

    /**
     * Orders every owned unit in range; downed units and units on FOB duty are skipped, formation
     * members route the order through their formation; the units given the order share one order batch.
     * {@code onLanded} gets each ordered unit with the order it held before. Returns how many units
     * took the order.
     */
    public static int apply(ServerPlayer issuer, List<Integer> ids, double radius, OrderType order,
                            BiConsumer<PmcUnitEntity, OrderType> onLanded) {
        return apply(issuer, ids, radius, order, -1, onLanded);
    }

    /** As {@link #apply(ServerPlayer, List, double, OrderType, BiConsumer)}, with the entity an
     *  ATTACK_THAT_TARGET order names ({@code targetId}, -1 for none). */
    public static int apply(ServerPlayer issuer, List<Integer> ids, double radius, OrderType order, int targetId,
                            BiConsumer<PmcUnitEntity, OrderType> onLanded) {
        if (!(issuer.m_9236_() instanceof ServerLevel level)) return 0;
        int landed = 0;
        for (PmcUnitEntity pmc : QuickCommandUnits.owned(issuer, level, ids, radius)) {
            if (OrderGuard.rejectIfDowned(issuer, pmc) || FobSupport.blocksOrders(pmc)) continue;
            // A live timed hold reports the order it would have resumed to.
            OrderType before = TimedCeaseFire.priorOrder(pmc);
            if (!FormationSubjects.routeOrder(issuer, pmc, order, null, targetId, false)) {
                OrderStandDown.clearForNewOrder(pmc, "QuickSemOrder");
                switch (order) {
                    case ATTACK_THAT_TARGET -> pmc.setAttackTargetId(targetId);
                    case FREE_FIRE -> pmc.setAttackTargetId(-1);
                    case CEASE_FIRE -> { pmc.m_6710_(null); pmc.setAttackTargetId(-1); }
                    default -> {}
                }
                pmc.releaseMovementLock();
                pmc.resetCommanderGoalCooldown();
                pmc.setOrder(order);
                OrderBatch.stamp(pmc);
            }
            onLanded.accept(pmc, before);
            landed++;
        }
        return landed;
    }
}
