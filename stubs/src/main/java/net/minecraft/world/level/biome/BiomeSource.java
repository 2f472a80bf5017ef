// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.biome.BiomeSource (not served by any registry).
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/** Picks biomes by position; the flat world's source answers plains everywhere. */
public class BiomeSource {
    /** getNoiseBiome(quartX, quartY, quartZ, sampler) */
    public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
        return Biomes.PLAINS_HOLDER;
    }
}
