// Stand-in for Minecraft 1.20.1 net.minecraft.core.Position (not served by any registry).
package net.minecraft.core;

/** A point with double coordinates. */
public interface Position {
    /** x */
    double m_7096_();

    /** y */
    double m_7098_();

    /** z */
    double m_7094_();
}
