package com.ralreza.tacz_sewv.order;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Mirrors a locked-attack target to NBT so the order can be rebound after the
 * unit is reloaded. If the target cannot be found again, the unit falls back
 * to {@code FREE_FIRE}.
 */
public final class AttackOrderRestore {

    private static final String TAG = "sewv:attack_target";

    /**
     * How many ticks after load a saved target may stay missing before the
     * order is dropped.
     */
    private static final int GRACE_TICKS = 600;

    private AttackOrderRestore() {
    }

    /**
     * Mirror the unit's target to NBT: persist its UUID if the id resolves to
     * an entity, clear the saved target otherwise. Server side only.
     */
    public static void remember(PmcUnitEntity pmc, int effectiveTargetId) {
        // Only the server stores targets.
        if (pmc.m_9236_().m_5776_()) {
            return;
        }
        // A negative id means there is no target. The stored tag is then cleared.
        Entity tracked = effectiveTargetId < 0
                ? null
                : pmc.m_9236_().m_6815_(effectiveTargetId);
        if (tracked == null) {
            pmc.getPersistentData().m_128473_(TAG);
        } else {
            // The UUID is stored because entity int ids do not survive a reload.
            pmc.getPersistentData().m_128362_(TAG, tracked.m_20148_());
        }
    }

    /**
     * Once per second, rebind an attack order that has lost its target to the
     * persisted one. A saved target still missing after the grace window is
     * cleared and the order falls back to {@code FREE_FIRE}.
     */
    public static void tick(PmcUnitEntity pmc) {
        // This runs only when f_19797_ is a multiple of 20.
        if (pmc.f_19797_ % 20 != 0) {
            return;
        }
        // Only an attack order whose live target id is -1 needs rebinding.
        if (pmc.getOrder() != OrderType.ATTACK_THAT_TARGET
                || pmc.getAttackTargetId() != -1) {
            return;
        }
        if (!(pmc.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        boolean present = pmc.getPersistentData().m_128403_(TAG);
        if (present) {
            // A target that is dead, or not a LivingEntity, falls through as if missing.
            Entity target = level.m_8791_(pmc.getPersistentData().m_128342_(TAG));
            if (target instanceof LivingEntity living && living.m_6084_()) {
                pmc.setAttackTargetId(living.m_19879_());
                return;
            }
        }
        // With no saved target at all, the order is dropped at once. A saved one is waited for
        // until f_19797_ reaches 600.
        if (present && pmc.f_19797_ < GRACE_TICKS) {
            return; // target may still be loading; keep the order.
        }
        pmc.getPersistentData().m_128473_(TAG);
        pmc.setOrder(OrderType.FREE_FIRE);
    }
}
