// Stand-in for the SBW mod's DamageModifier (not served by any registry).
package com.atsuishio.superbwarfare.entity.vehicle.damage;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/** Scales incoming damage by damage type (keyed by the type's message id). */
public class DamageModifier {

    private final Map<String, Float> multipliers = new LinkedHashMap<>();

    public DamageModifier(Map<String, Float> multipliers) {
        this.multipliers.putAll(multipliers);
    }

    public float compute(Entity target, DamageSource source, float damage) {
        Float factor = multipliers.get(source.m_19385_());
        return damage * (factor == null ? 1.0f : factor);
    }
}
