// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.chunk.ChunkSource (not served by any registry).
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

/** Gives a level's chunks. */
public abstract class ChunkSource {
    /** getChunkNow: the chunk if it is loaded, else null */
    @Nullable
    public abstract LevelChunk m_7131_(int x, int z);

    /** getChunk(x, z, load): loads it when asked */
    @Nullable
    public abstract LevelChunk m_62227_(int x, int z, boolean load);

    /** hasChunk */
    public boolean m_5563_(int x, int z) { return m_7131_(x, z) != null; }
}
