// Stand-in for the SEM mod's SpawnHelper (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.spawn.utils;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Where a unit may be spawned. */
public final class SpawnHelper {

    private SpawnHelper() {}

    /** Loaded, air at feet and head, a solid block below. */
    public static boolean isValidSpawn(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos)) return false;
        BlockState below = level.m_8055_(pos.m_7495_());
        return level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()
                && !below.m_60795_() && below.m_60815_();
    }

    /** The nearest valid spawn in the column within 8 blocks up or down, or null. */
    @Nullable
    public static BlockPos findValidSpawn(ServerLevel level, BlockPos pos) {
        for (int dy = 0; dy <= 8; dy++) {
            if (isValidSpawn(level, pos.m_7918_(0, dy, 0))) return pos.m_7918_(0, dy, 0);
            if (dy > 0 && isValidSpawn(level, pos.m_7918_(0, -dy, 0))) return pos.m_7918_(0, -dy, 0);
        }
        return null;
    }
}
