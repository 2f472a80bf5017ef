package com.ralreza.tacz_sewv.compat.lv;

import com.ralreza.tacz_sewv.entity.ai.support.VehicleFormation;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Shared order decoding: what point on the map a manned LV vehicle's commander
 * wants it to be at.
 *
 * <p>Movement and formation orders are resolved to a per-vehicle formation slot when
 * one is available, so vehicles form up around the point instead of converging on
 * the exact block.
 */
final class LvOrders {

    private LvOrders() {}

    /**
     * Where the current order wants the vehicle, or {@code null} when the order gives
     * no point (no move target, no commander present, or no live target).
     */
    @Nullable
    static BlockPos destination(AbstractUnit unit) {
        // Units that are not PMC units have no order to read. They only chase a live target and
        // otherwise give no point.
        if (!(unit instanceof PmcUnitEntity pmc)) {
            // Non-PMC units carry no orders: chase whatever they were given, or stay put.
            LivingEntity t = liveTarget(unit);
            return t != null ? t.m_20183_() : null;
        }
        OrderType order = pmc.getOrder();
        return switch (order) {
            case MOVE_TO_POSITION -> {
                Vec3 at = pmc.getMoveToTarget();
                // A move target that is null or the zero vector counts as unset and gives no
                // point.
                if (at == null || at.equals(Vec3.f_82478_)) yield null;
                BlockPos slot = VehicleFormation.formationSlotPos(unit.m_9236_(), pmc, at);
                // Falls back to the exact ordered block when no formation slot is available.
                yield slot != null ? slot : BlockPos.m_274446_(at);
            }
            case FOLLOW_COMMANDER -> {
                Player p = commander(pmc);
                if (p == null) yield null; // commander not in this level
                BlockPos slot = VehicleFormation.formationSlotPos(unit.m_9236_(), pmc, p.m_20182_());
                yield slot != null ? slot : p.m_20183_();
            }
            // Formation with no commander present gives no point, unless this unit
            // follows another unit.
            case FORM_WEDGE, FORM_COLUMN -> {
                Player p = commander(pmc);
                // A follower with no commander in this level anchors the formation on its own
                // position.
                if (p == null && !VehicleFormation.isUnitFollower(pmc)) yield null;
                // The slot may be null here, with no fallback block, so the order then gives no
                // point.
                yield VehicleFormation.formationSlotPos(unit.m_9236_(), pmc,
                        p != null ? p.m_20182_() : unit.m_20182_());
            }
            // These orders give the target's position, but positional() is false for them.
            case ATTACK_THAT_TARGET, FREE_FIRE -> {
                LivingEntity t = liveTarget(pmc);
                yield t != null ? t.m_20183_() : null;
            }
            // Any other order gives no point.
            default -> null;
        };
    }

    /** {@code true} only for orders that place the vehicle at a point. */
    static boolean positional(AbstractUnit unit) {
        if (!(unit instanceof PmcUnitEntity pmc)) return false;
        return switch (pmc.getOrder()) {
            case MOVE_TO_POSITION, FOLLOW_COMMANDER, FORM_WEDGE, FORM_COLUMN -> true;
            default -> false;
        };
    }

    /** The unit's live target, or null if absent/dead. */
    @Nullable
    static LivingEntity liveTarget(AbstractUnit unit) {
        LivingEntity t = unit.m_5448_();
        // A dead target is reported as no target.
        return t != null && t.m_6084_() ? t : null;
    }

    @Nullable
    private static Player commander(PmcUnitEntity pmc) {
        UUID ownerId = pmc.getOwnerUUID();
        // The owner is looked up only in the unit's own level, so an owner elsewhere counts as
        // absent.
        return ownerId != null ? pmc.m_9236_().m_46003_(ownerId) : null;
    }
}
