// Stand-in for Minecraft 1.20.1 net.minecraft.world.damagesource.CombatRules (not served by any registry).
package net.minecraft.world.damagesource;

import net.minecraft.util.Mth;

/** Vanilla armour arithmetic. */
public class CombatRules {
    /** getDamageAfterAbsorb(damage, armor, toughness) */
    public static float m_19272_(float damage, float armor, float toughness) {
        float f = 2.0f + toughness / 4.0f;
        float f1 = Mth.m_14036_(armor - damage / f, armor * 0.2f, 20.0f);
        return damage * (1.0f - f1 / 25.0f);
    }

    /** getDamageAfterMagicAbsorb(damage, protection) */
    public static float m_19269_(float damage, float protection) {
        float f = Mth.m_14036_(protection, 0.0f, 20.0f);
        return damage * (1.0f - f / 25.0f);
    }
}
