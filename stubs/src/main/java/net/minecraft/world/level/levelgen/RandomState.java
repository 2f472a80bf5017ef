// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.levelgen.RandomState (not served by any registry).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

/** World-generation noise state of a seed. */
public final class RandomState {
    private final Climate.Sampler sampler;

    public RandomState(long seed) { this.sampler = new Climate.Sampler(seed); }

    /** sampler */
    public Climate.Sampler m_224579_() { return sampler; }
}
