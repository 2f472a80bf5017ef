// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.LevelReader (not served by any registry).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.levelgen.Heightmap;

/** Read access to a level's loaded chunks and heights. */
public interface LevelReader extends BlockGetter {
    /** hasChunk(x, z): whether the chunk is loaded */
    boolean m_7232_(int x, int z);

    /** getHeight(type, x, z): the first free y above the column's surface */
    int m_6924_(Heightmap.Types type, int x, int z);

    /** getSeaLevel */
    int m_5736_();

    /** hasChunkAt(pos) */
    default boolean m_46749_(BlockPos pos) {
        return m_7232_(SectionPos.m_123171_(pos.m_123341_()), SectionPos.m_123171_(pos.m_123343_()));
    }

    /** hasChunkAt(x, z) in block coordinates */
    default boolean m_151577_(int x, int z) {
        return m_7232_(SectionPos.m_123171_(x), SectionPos.m_123171_(z));
    }

    /** hasChunksAt(minX, minZ, maxX, maxZ) in block coordinates */
    default boolean m_151572_(int minX, int minZ, int maxX, int maxZ) {
        for (int x = SectionPos.m_123171_(minX); x <= SectionPos.m_123171_(maxX); x++)
            for (int z = SectionPos.m_123171_(minZ); z <= SectionPos.m_123171_(maxZ); z++)
                if (!m_7232_(x, z)) return false;
        return true;
    }
}
