package com.ralreza.tacz_sewv.entity.ai.suppression;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IHullPressure;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Per-hull pressure in [0, 1] that halves every 60 ticks. It is stored as a raw value plus a tick
 * stamp through IHullPressure, which every hull passed in must implement.
 */
public final class HullPressure {

    public static final double HALF_LIFE_TICKS = 60.0;
    public static final float HIT_FLOOR = 0.05f;
    public static final float SHARE_GAIN = 4.0f;
    public static final float HIT_CAP = 0.6f;
    public static final float HEAVY_SHARE = 0.03f;
    public static final long RETALIATE_WINDOW = 100L;

    private HullPressure() {
    }

    /**
     * The last heavy attacker recorded on the hull, if the hit lies within {@link #RETALIATE_WINDOW}
     * ticks and that attacker is still a living entity in the level. Null otherwise.
     */
    @Nullable
    public static LivingEntity recentHeavyAttacker(VehicleEntity hull, long now) {
        var iface = (IHullPressure) hull;
        long stamp = iface.sewv$getHeavyAttackStamp();
        // Long.MIN_VALUE means no heavy hit has been recorded. It must be tested first, because
        // now minus Long.MIN_VALUE overflows negative and would pass the window check.
        if (stamp == Long.MIN_VALUE || now - stamp > RETALIATE_WINDOW) {
            return null;
        }
        Entity attacker = hull.m_9236_().m_6815_(iface.sewv$getHeavyAttackerId());
        return (attacker instanceof LivingEntity living && living.m_6084_())
                ? living : null;
    }

    /** Decayed read at {@code now}. A hull that has never been hit reads 0. */
    public static float read(VehicleEntity hull, long now) {
        var iface = (IHullPressure) hull;
        return decayed(iface.sewv$getPressureRaw(), now - iface.sewv$getPressureStamp());
    }

    /** Decay the stored value to {@code now}, add {@code amount}, clamp to 1, re-stamp. */
    public static void add(VehicleEntity hull, float amount, long now) {
        // Non-positive amounts leave the stamp untouched, so they do not restart the decay.
        if (amount <= 0.0f) {
            return;
        }
        var iface = (IHullPressure) hull;
        // Decay happens before the add. Raw 0.8 stamped 60 ticks ago plus 0.3 stores 0.4 + 0.3 =
        // 0.7.
        float current = decayed(iface.sewv$getPressureRaw(), now - iface.sewv$getPressureStamp());
        iface.sewv$setPressureRaw(Math.min(1.0f, current + amount));
        iface.sewv$setPressureStamp(now);
    }

    /**
     * {@code raw} halved once per {@link #HALF_LIFE_TICKS} elapsed.
     * {@code elapsedTicks} of 0 or less returns {@code raw} unchanged.
     */
    public static float decayed(float raw, long elapsedTicks) {
        if (raw <= 0.0f) {
            return 0.0f;
        }
        if (elapsedTicks <= 0L) {
            return raw;
        }
        // Decay is continuous: 30 ticks scale by about 0.707, and 120 ticks by 0.25.
        return (float) (raw * Math.pow(0.5, elapsedTicks / HALF_LIFE_TICKS));
    }

    /**
     * Whether a single hit is heavy: at least {@link #HEAVY_SHARE} of the hull's max health. A hull
     * with no positive max health never takes a heavy hit.
     */
    public static boolean isHeavy(float amount, float maxHealth) {
        // With max health 500, a hit is heavy from 15 damage.
        return maxHealth > 0.0f && amount >= maxHealth * HEAVY_SHARE;
    }

    /**
     * Whether a visible attacker that is not already the current target should replace it. It does
     * when the current target is not visible, is not armour, or is farther away than the attacker.
     */
    public static boolean shouldRetaliate(boolean attackerVisible, boolean attackerIsCurrent, boolean currentVisible,
                                          boolean currentIsArmour, boolean attackerCloser) {
        if (attackerVisible && !attackerIsCurrent) {
            return !currentVisible || !currentIsArmour || attackerCloser;
        }
        return false;
    }

    /**
     * Raw damage taken to a pressure contribution. A hit with positive amount contributes at least
     * {@link #HIT_FLOOR} so chip damage is not invisible; the share of max health is scaled by
     * {@link #SHARE_GAIN} and the total is capped at {@link #HIT_CAP}. A non-positive amount
     * contributes 0.
     *
     * <p>A hull with no positive max health adds no relative share.
     */
    public static float hitAmount(float rawDamage, float maxHealth) {
        if (rawDamage <= 0.0f) {
            return 0.0f;
        }
        float share = maxHealth > 0.0f ? rawDamage / maxHealth : 0.0f;
        // With max health 500, 1 damage gives 0.058 and 50 damage gives 0.05 + 0.1 × 4 = 0.45. 100
        // damage gives 0.85, which is capped to 0.6.
        return Math.min(HIT_CAP, HIT_FLOOR + share * SHARE_GAIN);
    }
}
