// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerChunkCache (not served by any registry).
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

/** The server level's chunks: loaded near players or when forced. */
public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    /**
     * The generator is built here with no arguments, whereas Minecraft passes the dimension's
     * generator into this cache's constructor.
     */
    private final ChunkGenerator generator = new ChunkGenerator();
    private final RandomState randomState;

    public ServerChunkCache(ServerLevel level, long seed) {
        this.level = level;
        this.randomState = new RandomState(seed);
    }

    @Override
    @Nullable
    public LevelChunk m_7131_(int x, int z) {
        return level.m_7232_(x, z) ? level.m_6325_(x, z) : null;
    }

    @Override
    @Nullable
    public LevelChunk m_62227_(int x, int z, boolean load) {
        return load ? level.m_6325_(x, z) : m_7131_(x, z);
    }

    /** getGenerator */
    public ChunkGenerator m_8481_() { return generator; }

    /** randomState */
    public RandomState m_214994_() { return randomState; }

    /** getLevel */
    public ServerLevel m_8459_() { return level; }
}
