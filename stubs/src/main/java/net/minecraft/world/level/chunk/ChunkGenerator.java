// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.chunk.ChunkGenerator (not served by any registry).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/** The flat generator: stone below y 64, air above, plains everywhere. */
public class ChunkGenerator {
    /** The first air block above the flat ground. */
    public static final int GROUND_Y = 64;

    private final BiomeSource biomeSource = new BiomeSource();

    /** getBiomeSource */
    public BiomeSource m_62218_() { return biomeSource; }

    /** getBaseHeight(x, z, type, heights, random): the first free y of a generated column */
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor heights, RandomState random) {
        return GROUND_Y;
    }

    /** getSeaLevel */
    public int m_6337_() { return 63; }
}
