package com.ralreza.tacz_sewv.util;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.NpcVehicleOverrides;
import com.ralreza.tacz_sewv.config.EasyMode;
import com.ralreza.tacz_sewv.config.SewvConfig;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** Shared NPC mobility penalties: applied only when an NPC unit drives. */
public final class NpcMobility {
    private NpcMobility() {}

    /** Combined NPC mobility factor (health and per-vehicle speed scale); 1 otherwise. */
    public static float multiplier(VehicleEntity vehicle) {
        // Any driver that is not an AbstractUnit, including none, gets no penalty.
        if (!(vehicle.m_146895_() instanceof AbstractUnit)) {
            return 1f;
        }
        return healthFactor(vehicle) * NpcVehicleOverrides.speedScale(vehicle);
    }

    /** {@link #multiplier} times the easy-mode drive thrust factor. */
    public static float driveMultiplier(VehicleEntity vehicle) {
        Entity driver = vehicle.m_146895_();
        if (!(driver instanceof AbstractUnit)) {
            return 1f;
        }
        // The driver check is repeated so non-unit vehicles skip the easy-mode lookup.
        return multiplier(vehicle) * EasyMode.driveThrustMult(driver);
    }

    /** {@link #multiplier} times the easy-mode turret traverse factor. */
    public static float turretMultiplier(VehicleEntity vehicle) {
        Entity driver = vehicle.m_146895_();
        if (!(driver instanceof AbstractUnit)) {
            return 1f;
        }
        return multiplier(vehicle) * EasyMode.turretTraverseMult(driver);
    }

    /**
     * Mobility interpolates linearly from 1 at full health down to
     * {@link SewvConfig#HEALTH_MOBILITY_FLOOR} at zero health.
     */
    private static float healthFactor(VehicleEntity vehicle) {
        if (!SewvConfig.HEALTH_MOBILITY_ENABLED.get()) {
            return 1f;
        }
        float max = vehicle.getMaxHealth();
        // Guards the division. A max health of zero or below means no penalty.
        if (max <= 0f) {
            return 1f;
        }
        // Clamping keeps the factor within [floor, 1] even when health is above max or below zero.
        float frac = Mth.m_14036_(vehicle.getHealth() / max, 0f, 1f);
        float floor = SewvConfig.HEALTH_MOBILITY_FLOOR.get().floatValue();
        // Example: with floor 0.4 at half health, the result is 0.4 + 0.6 × 0.5 = 0.7.
        return floor + (1f - floor) * frac;
    }
}
