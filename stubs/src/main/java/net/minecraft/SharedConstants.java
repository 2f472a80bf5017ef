// Stand-in for Minecraft 1.20.1 net.minecraft.SharedConstants (not served by any registry).
package net.minecraft;

import net.minecraft.server.packs.PackType;

/** The running game's version constants. */
public class SharedConstants {
    private static final WorldVersion CURRENT = type -> 15; // 1.20.1: pack format 15 for assets and data

    /** getCurrentVersion */
    public static WorldVersion m_183709_() { return CURRENT; }
}
