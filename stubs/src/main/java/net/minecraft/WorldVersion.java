// Stand-in for Minecraft 1.20.1 net.minecraft.WorldVersion (not served by any registry).
package net.minecraft;

import net.minecraft.server.packs.PackType;

/** A game version. */
public interface WorldVersion {
    /** getPackVersion(type) */
    int m_264084_(PackType type);
}
