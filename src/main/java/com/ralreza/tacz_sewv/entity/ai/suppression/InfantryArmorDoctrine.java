/*
 * Turns what a target rides into an armour tier from 0 to 1 and uses it to shift infantry morale
 * values. A higher tier raises rifleman pressure, lowers rifleman confidence and raises gunner
 * confidence, each clamped to [0, 1].
 */
package com.ralreza.tacz_sewv.entity.ai.suppression;

import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class InfantryArmorDoctrine {

    public static final float RIFLEMAN_PRESSURE = 0.45f;
    public static final float RIFLEMAN_CONFIDENCE = 0.35f;
    public static final float GUNNER_CONFIDENCE = 0.25f;

    private InfantryArmorDoctrine() {
    }

    /**
     * A VehicleEntity mount is rated by engine type and IFV flag, and reads 0 when m_213877_ holds
     * for it. An LvCompat armoured hull is rated 0.8, and any other mount, or none, is rated 0.
     */
    public static float tierOf(@Nullable LivingEntity target) {
        if (target == null) {
            return 0.0f;
        }
        Entity mount = target.m_20201_();
        if (mount instanceof VehicleEntity hull) {
            if (hull.m_213877_()) {
                return 0.0f;
            }
            return tier(HullFacts.engineType(hull), HullFacts.isIfvHull(hull));
        }
        if (LvCompat.isArmouredHull(mount)) {
            return 0.8f;
        }
        return 0.0f;
    }

    public static float tier(@Nullable EngineType engine, boolean ifv) {
        if (engine == null) {
            return 0.0f;
        }
        return switch (engine) {
            case TRACK -> ifv ? 0.8f : 1.0f;
            case WHEEL -> ifv ? 0.8f : 0.5f;
            case HELICOPTER, AIRCRAFT -> 0.8f;
            case FIXED -> 0.7f;
            case SHIP -> 0.6f;
            default -> 0.0f;
        };
    }

    /**
     * Example: pressure 0.5 against a tracked non-IFV hull (tier 1.0) becomes 0.5 + 0.45 = 0.95,
     * while rifleman confidence 0.3 drops to max(0, 0.3 − 0.35) = 0.
     */
    public static float riflemanPressure(float pressure, float tier) {
        return clamp01(pressure + RIFLEMAN_PRESSURE * tier);
    }

    public static float riflemanConfidence(float confidence, float tier) {
        return clamp01(confidence - RIFLEMAN_CONFIDENCE * tier);
    }

    public static float gunnerConfidence(float confidence, float tier) {
        return clamp01(confidence + GUNNER_CONFIDENCE * tier);
    }

    private static float clamp01(float v) {
        return v < 0.0f ? 0.0f : (v > 1.0f ? 1.0f : v);
    }
}
