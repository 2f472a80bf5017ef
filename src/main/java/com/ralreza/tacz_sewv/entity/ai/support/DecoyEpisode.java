package com.ralreza.tacz_sewv.entity.ai.support;

import net.minecraft.util.RandomSource;

/**
 * Keeps one random draw for a run of consecutive ticks; a gap of more than one tick starts
 * a new run with a fresh draw.
 */
public final class DecoyEpisode {
    private long lastTick = Long.MIN_VALUE;
    private boolean deploying;

    /** @return whether this run deploys, drawn once per run with the given chance */
    public boolean roll(long now, RandomSource random, float chance) {
        // The draw is kept on the same tick (difference 0) and on the next tick (difference 1).
        // The first call, or any gap of 2 or more ticks, draws again.
        if (lastTick == Long.MIN_VALUE || now - lastTick > 1L) {
            deploying = random.m_188501_() < chance;
        }
        lastTick = now;
        return deploying;
    }

    public boolean isDeploying() {
        return deploying;
    }
}
