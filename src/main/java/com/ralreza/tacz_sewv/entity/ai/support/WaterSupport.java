package com.ralreza.tacz_sewv.entity.ai.support;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;

/** Water geometry for ships: where the nearest surface water is and how deep water runs. */
public final class WaterSupport {
    /** Horizontal search radius of {@link #projectToWater}. */
    static final int SEARCH_RADIUS = 16;
    /** Vertical window around the start height searched for a surface. */
    private static final int UP = 4, DOWN = 8;

    private WaterSupport() {}

    /** The water surface block nearest to {@code pos} (ring by ring outward, loaded chunks only),
     *  or null when none lies within {@link #SEARCH_RADIUS}. */
    @Nullable
    public static BlockPos projectToWater(Level level, BlockPos pos) {
        for (int r = 0; r <= SEARCH_RADIUS; r++) {
            BlockPos best = null;
            double bestSq = Double.MAX_VALUE;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    BlockPos s = surface(level, pos.m_123341_() + dx, pos.m_123342_(), pos.m_123343_() + dz);
                    double d = (double) dx * dx + (double) dz * dz;
                    if (s != null && d < bestSq) { best = s; bestSq = d; }
                }
            }
            if (best != null) return best;
        }
        return null;
    }

    /** Water blocks counted downward from (x, y, z), at most {@code max}. */
    public static int depthAt(BlockGetter level, int x, int y, int z, int max) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y, z);
        int depth = 0;
        while (depth < max && isWater(level, p)) {
            depth++;
            p.m_122178_(x, y - depth, z);
        }
        return depth;
    }

    /** The top water block of the column near {@code y} with no water above it, or null. */
    @Nullable
    private static BlockPos surface(Level level, int x, int y, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y + UP, z);
        if (!level.m_46749_(p)) return null;
        boolean above = isWater(level, p);
        for (int i = 0; i < UP + DOWN; i++) {
            p.m_122178_(x, y + UP - 1 - i, z);
            boolean here = isWater(level, p);
            if (here && !above) return p.m_7949_();
            above = here;
        }
        return null;
    }

    private static boolean isWater(BlockGetter level, BlockPos p) {
        return level.m_6425_(p).m_205070_(FluidTags.f_13131_);
    }
}
