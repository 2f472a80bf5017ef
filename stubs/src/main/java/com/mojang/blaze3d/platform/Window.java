// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.platform.Window (not served by any registry).
package com.mojang.blaze3d.platform;

/** The game window, without a display: a fixed 854x480 framebuffer at GUI scale 2. */
public final class Window {
    private final int width = 854;
    private final int height = 480;
    private final double guiScale = 2.0;

    /** getGuiScaledWidth */
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }

    /** getGuiScaledHeight */
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }

    /** getGuiScale */
    public double m_85449_() { return guiScale; }
}
