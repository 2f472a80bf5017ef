package com.ralreza.tacz_sewv.entity.ai.core;

import com.ralreza.tacz_sewv.config.SewvConfig;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Decides whether a mob is a "soft" target.
 *
 * <p>The measure is <b>effective HP</b>: maximum health plus absorption, scaled by how much of a
 * reference round gets through this mob's armour, toughness and resistance.
 *
 * <p>A mob whose namespace matches {@link SewvConfig#HEAVY_MOB_NAMESPACES} is never soft; that
 * override is tested first, before the effective-HP rule.
 */
public final class MobToughness {

    /** Reference round damage for the armour multiplier. */
    static final float REFERENCE_ROUND = 8.0F;

    /** Effective HP below which a mob counts as soft. */
    static final double SOFT_EFFECTIVE_HEALTH = 100.0;

    private MobToughness() {}

    /** True when {@code mob} should be treated as a soft target. */
    public static boolean isSoft(LivingEntity mob) {
        // The override runs first, so effective HP is never computed for heavy mobs.
        if (isHeavyByNamespace(mob)) return false;
        return effectiveHealth(mob) < SOFT_EFFECTIVE_HEALTH;
    }

    /** Effective HP under the reference round. {@link Double#POSITIVE_INFINITY} for invulnerable mobs. */
    static double effectiveHealth(LivingEntity mob) {
        // Without this attribute, toughness counts as 0 in the armour calculation.
        double toughness = mob.m_21204_().m_22171_(Attributes.f_22285_)
                ? mob.m_21133_(Attributes.f_22285_) : 0.0;
        MobEffectInstance res = mob.m_21124_(MobEffects.f_19606_);
        // Adding 1 makes a zero value count as level 1, a 20% cut. Level 2 gives 40%.
        int resistance = res == null ? 0 : res.m_19564_() + 1;
        return effectiveHealth(mob.m_21233_(), mob.m_6103_(),
                mob.m_21230_(), toughness, resistance);
    }

    /** Pure calculation, split out so it can be tested without a Minecraft bootstrap. */
    static double effectiveHealth(double maxHealth, double absorption,
                                  double armor, double toughness, int resistanceLevel) {
        // The armour component: what fraction of a reference round survives this armour.
        float through = CombatRules.m_19272_(REFERENCE_ROUND, (float) armor, (float) toughness);
        // Resistance is a separate 20%/level multiplier that stacks after armour.
        through *= (float) Math.max(0.0, 1.0 - 0.2 * resistanceLevel);
        double health = maxHealth + absorption;
        // The threshold also avoids dividing by zero. Resistance level 5 or more clamps the
        // multiplier to zero, so the mob is infinite regardless of armour.
        if (through <= 0.01f) return Double.POSITIVE_INFINITY; // the reference round cannot scratch it
        // Worked example: 20 health, no absorption, through 4 gives 20 * 8 / 4 = 40. With through
        // equal to the full round of 8, effective HP is plain health.
        return health * REFERENCE_ROUND / through;
    }

    // --- heavy-mob override -------------------------------------------------------------------

    private static final Map<EntityType<?>, Boolean> HEAVY_TYPES = new ConcurrentHashMap<>();
    /** Last config value the memo was built from — detects a reload so stale answers are not served. */
    private static volatile List<? extends String> heavySource;

    static boolean isHeavyByNamespace(LivingEntity mob) {
        List<? extends String> source;
        try {
            source = SewvConfig.HEAVY_MOB_NAMESPACES.get();
        } catch (Throwable unbaked) {
            return false; // config not baked — the effective-HP rule alone applies
        }
        // A new config list invalidates the memo, so answers from the old list are not served.
        if (source != heavySource) {
            HEAVY_TYPES.clear();
            heavySource = source;
        }
        // The answer is memoised per entity type, so the namespace scan runs once per type for
        // each config list.
        return HEAVY_TYPES.computeIfAbsent(mob.m_6095_(), t -> {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(t);
            // A type with no registry key is never heavy.
            if (key == null) return false;
            for (String ns : source) {
                // Config entries are trimmed and lower-cased with Locale.ROOT, and null entries
                // are skipped. The namespace must match exactly, not as a prefix.
                if (ns != null && key.m_135827_().equals(ns.trim().toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
            return false;
        });
    }
}
