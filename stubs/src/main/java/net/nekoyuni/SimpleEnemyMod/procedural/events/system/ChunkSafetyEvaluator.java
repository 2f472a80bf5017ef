// Stand-in for the SEM mod's ChunkSafetyEvaluator (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.procedural.events.system;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Keeps procedural events away from where players live. */
public final class ChunkSafetyEvaluator {

    /** Blocks around the world spawn that count as a player base. */
    public static final int BASE_RADIUS = 48;

    private ChunkSafetyEvaluator() {}

    public static boolean isPlayerBase(ServerLevel level, BlockPos pos) {
        BlockPos spawn = level.m_220360_();
        double dx = pos.m_123341_() - spawn.m_123341_();
        double dz = pos.m_123343_() - spawn.m_123343_();
        return dx * dx + dz * dz <= (double) BASE_RADIUS * BASE_RADIUS;
    }
}
