// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.biome.Climate (not served by any registry).
package net.minecraft.world.level.biome;

/** Climate noise; the flat world has one climate everywhere. */
public class Climate {
    /** Samples climate parameters at a position. */
    public record Sampler(long seed) { }
}
