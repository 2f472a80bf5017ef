// Stand-in for the SEM mod's AiGunSpreadHelper (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.ai.goals.utils;

import net.minecraft.util.RandomSource;

/** Shot spread of AI gunners. */
public final class AiGunSpreadHelper {

    private AiGunSpreadHelper() {}

    /**
     * The aimed angle plus a random offset in [-spread, spread), where spread grows from
     * {@code base} by {@code perBlock} for every block of distance.
     */
    public static float CalculateSpread(float angle, float distance, float base, float perBlock, RandomSource rand) {
        float spread = base + Math.max(0.0f, distance) * perBlock;
        return angle + (rand.m_188501_() - 0.5f) * 2.0f * spread;
    }
}
