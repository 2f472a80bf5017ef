// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.biome.Biome (not served by any registry).
package net.minecraft.world.level.biome;

/** A biome (the flat world is all plains). */
public final class Biome {
    private final String name;

    Biome(String name) { this.name = name; }

    @Override
    public String toString() { return "Biome[" + name + "]"; }
}
