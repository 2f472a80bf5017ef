// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.lighting.LevelLightEngine (not served by any registry).
package net.minecraft.world.level.lighting;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Light of a level. Not simulated: block light is whatever blocks emit at their own position
 * (no stored sections), sky light is 15 at and above the surface, 0 below.
 */
public class LevelLightEngine {
    private final Level level;
    private final LayerLightEventListener block = new LayerLightEventListener() {
        @Override
        @Nullable
        public DataLayer m_8079_(SectionPos section) { return null; }

        @Override
        public int m_7768_(BlockPos pos) { return level.m_8055_(pos).m_60791_(); }
    };
    private final LayerLightEventListener sky = new LayerLightEventListener() {
        @Override
        @Nullable
        public DataLayer m_8079_(SectionPos section) { return null; }

        @Override
        public int m_7768_(BlockPos pos) {
            return pos.m_123342_() >= level.m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()) ? 15 : 0;
        }
    };

    public LevelLightEngine(Level level) { this.level = level; }

    /** getLayerListener */
    public LayerLightEventListener m_75814_(LightLayer layer) { return layer == LightLayer.BLOCK ? block : sky; }

    /** checkBlock: light is computed on demand, nothing to update */
    public void m_7174_(BlockPos pos) { }

    /** getRawBrightness(pos, skyDarken) */
    public int m_75831_(BlockPos pos, int skyDarken) {
        return Math.max(sky.m_7768_(pos) - skyDarken, block.m_7768_(pos));
    }
}
