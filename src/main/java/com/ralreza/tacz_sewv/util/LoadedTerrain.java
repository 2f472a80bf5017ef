package com.ralreza.tacz_sewv.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Chunk-loadedness checks that never load a chunk. */
public final class LoadedTerrain {
    private LoadedTerrain() {}

    /**
     * On server levels a chunk counts as loaded only if the chunk source holds
     * it; on other levels this falls back to {@link Level#m_7232_}.
     */
    public static boolean loaded(Level level, int chunkX, int chunkZ) {
        // The server chunk source is queried directly, so asking never triggers a load.
        if (level instanceof ServerLevel server) {
            return server.m_7726_().m_7131_(chunkX, chunkZ) != null;
        }
        // Other levels fall back to the level's own check.
        return level.m_7232_(chunkX, chunkZ);
    }

    public static boolean loadedAt(Level level, int blockX, int blockZ) {
        return loaded(level, SectionPos.m_123171_(blockX), SectionPos.m_123171_(blockZ));
    }

    public static boolean loadedAt(Level level, BlockPos pos) {
        return loadedAt(level, pos.m_123341_(), pos.m_123343_());
    }
}
