package com.ralreza.tacz_sewv.command;

import com.ralreza.tacz_sewv.util.LoadedTerrain;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.lighting.LayerLightEventListener;
import net.minecraft.world.level.lighting.LevelLightEngine;

/**
 * Resumable scan that rechecks every block-lit cell in a square of chunks
 * around a centre, driven in budgeted steps. Unloaded columns are skipped;
 * only sections with a non-empty block-light layer get the 4096-cell walk.
 */
public final class RelightJob {

    private final Level level;
    private final int centerX;
    private final int centerZ;
    private final int radius;
    private final int minSection;
    private final int maxSection;

    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    private int dx, dz, sy;
    private long checked;
    private int sections;

    public RelightJob(Level level, int chunkX, int chunkZ, int radius) {
        this.level = level;
        this.centerX = chunkX;
        this.centerZ = chunkZ;
        this.radius = radius;
        // The scan covers sy from minSection to maxSection - 1, one section past the level's
        // values on each side.
        this.minSection = level.m_151560_() - 1;
        this.maxSection = level.m_151561_() + 1;
        this.dx = -radius;
        this.dz = -radius;
        this.sy = minSection;
    }

    public Level level() {
        return level;
    }

    /** Lit (non-zero block light) cells rechecked so far. */
    public long checked() {
        return checked;
    }

    /** Sections that contained light and got walked. */
    public int sections() {
        return sections;
    }

    /**
     * Advances the scan by up to {@code sectionBudget} sections; empty sections
     * and skipped columns count against the budget too.
     *
     * @return true once the whole area has been scanned
     */
    public boolean step(int sectionBudget) {
        LevelLightEngine engine = level.m_5518_();
        LayerLightEventListener blockLight = engine.m_75814_(LightLayer.BLOCK);
        // Every loop pass costs one unit, including empty sections and skipped columns.
        while (sectionBudget-- > 0) {
            // Order is dx outer, dz middle, sy inner, so dx past radius means every column is
            // done. Further calls keep returning true.
            if (dx > radius) {
                return true;
            }
            int cx = centerX + dx;
            int cz = centerZ + dz;
            if (!LoadedTerrain.loaded(level, cx, cz)) {
                // not loaded: skip this column.
                sy = maxSection;
                advanceSection();
                continue;
            }
            DataLayer data = blockLight.m_8079_(SectionPos.m_123173_(cx, sy, cz));
            // A null or empty layer skips the 4096-cell walk but still used budget.
            if (data != null && !data.m_62575_()) {
                scan(engine, data, cx, sy, cz);
                sections++;
            }
            advanceSection();
        }
        // Returns true when the scan ends exactly as the budget runs out. Otherwise the next call
        // resumes from the saved dx, dz and sy.
        return dx > radius;
    }

    private void scan(LevelLightEngine engine, DataLayer data, int cx, int cy, int cz) {
        // Chunk to block base coordinates: cx = -2 gives -32.
        int baseX = cx << 4;
        int baseY = cy << 4;
        int baseZ = cz << 4;
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    // Only lit cells are rechecked.
                    if (data.m_62560_(x, y, z) > 0) {
                        engine.m_7174_(cursor.m_122178_(baseX + x, baseY + y, baseZ + z));
                        checked++;
                    }
                }
            }
        }
    }

    private void advanceSection() {
        if (++sy < maxSection) {
            return;
        }
        sy = minSection;
        if (++dz <= radius) {
            return;
        }
        dz = -radius;
        dx++;
    }
}
