// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.LevelHeightAccessor (not served by any registry).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A world's vertical range. */
public interface LevelHeightAccessor {
    /** getHeight */
    int m_141928_();

    /** getMinBuildHeight */
    int m_141937_();

    /** getMaxBuildHeight */
    default int m_151558_() { return m_141937_() + m_141928_(); }

    /** getMinSection, getMaxSection */
    default int m_151560_() { return m_141937_() >> 4; }
    default int m_151561_() { return ((m_151558_() - 1) >> 4) + 1; }

    /** isOutsideBuildHeight(pos), isOutsideBuildHeight(y) */
    default boolean m_151570_(BlockPos pos) { return m_151562_(pos.m_123342_()); }
    default boolean m_151562_(int y) { return y < m_141937_() || y >= m_151558_(); }
}
