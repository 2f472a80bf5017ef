package com.ralreza.tacz_sewv.order;

import com.ralreza.tacz_sewv.fob.FobSupport;

import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Per-tick upkeep of a PMC's orders on the server: the attack target is mirrored and rebound after
 * a reload ({@link AttackOrderRestore}), and a route back to the FOB ends once the unit is there.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class OrderUpkeep {
    private OrderUpkeep() {}

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof PmcUnitEntity pmc) || pmc.m_9236_().m_5776_()) return;
        boolean second = pmc.f_19797_ % 20 == 0;
        if (second && pmc.getOrder() == OrderType.ATTACK_THAT_TARGET && pmc.getAttackTargetId() != -1) {
            AttackOrderRestore.remember(pmc, pmc.getAttackTargetId());
        }
        AttackOrderRestore.tick(pmc);
        if (second && pmc.getPersistentData().m_128441_(FobSupport.ROUTE_PENDING)) {
            // Another order took over the route; or the unit reached its FOB, is a resident now
            // and stands free for FOB duty.
            if (pmc.getOrder() != OrderType.MOVE_TO_POSITION) {
                FobSupport.clearRoutePending(pmc);
            } else if (OrderBatch.reached(pmc, pmc.getMoveToTarget())) {
                FobSupport.clearRoutePending(pmc);
                pmc.setOrder(OrderType.FREE_FIRE);
            }
        }
    }
}
