// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.lighting.LayerLightEventListener (not served by any registry).
package net.minecraft.world.level.lighting;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.DataLayer;

/** One light layer's stored data. */
public interface LayerLightEventListener {
    /** getDataLayerData(section): null where nothing is stored */
    @Nullable
    DataLayer m_8079_(SectionPos section);

    /** getLightValue(pos) */
    int m_7768_(BlockPos pos);
}
