// Stand-in for Minecraft 1.20.1 net.minecraft.core.QuartPos (not served by any registry).
package net.minecraft.core;

/** 4-block "quart" coordinates used for biome sampling. */
public final class QuartPos {
    private QuartPos() {
    }

    /** fromBlock(block) */
    public static int m_175400_(int block) {
        return block >> 2;
    }

    /** toBlock(quart) */
    public static int m_175402_(int quart) {
        return quart << 2;
    }
}
