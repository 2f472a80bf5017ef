package com.ralreza.tacz_sewv.entity.ai.formation;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.EnhancedFallingTreesCompat;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.util.LoadedTerrain;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Which columns a vehicle can stand on, as far as the armour's placement
 * code can see: not water, not an unloaded chunk, and not a tree top
 * (logs always; leaves too unless tree felling is active).
 */
public final class DrivableGround {

    private DrivableGround() {}

    /**
     * Per-column drivability sampler, so search geometry can be run
     * against any predicate.
     */
    @FunctionalInterface
    public interface Column {
        boolean drivable(int x, int z);
    }

    /** Tree felling compat is present and enabled in the config. */
    public static boolean fellingActive() {
        try {
            return EnhancedFallingTreesCompat.available()
                    && SewvConfig.VEHICLE_TREE_FELLING_ENABLED.get();
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Logs always count as tree; leaves only when felling is not active.
     */
    public static boolean treeBlock(BlockState st, boolean felling) {
        return st.m_204336_(BlockTags.f_13035_)
                || (!felling && st.m_204336_(BlockTags.f_13106_));
    }

    /** Is the top of this column drivable? */
    public static boolean drivable(Level level, int x, int z) {
        return drivable(level, x, z, fellingActive());
    }

    /**
     * Is the top of this column drivable? Only chunks already loaded are
     * read; an unloaded column counts as not drivable.
     */
    static boolean drivable(Level level, int x, int z, boolean felling) {
        // Only a server chunk cache is asked. Any other level never has a drivable column.
        LevelChunk chunk = level.m_7726_() instanceof ServerChunkCache scache
                ? scache.m_7131_(x >> 4, z >> 4) : null;
        if (chunk == null) return false;
        // The heightmap gives the first free y above the column, so -1 is the top block. Leaves do
        // not set this height.
        int top = chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                x & 15, z & 15) - 1;
        // A top at or below the world's minimum height leaves nothing to stand on.
        if (top <= level.m_141937_()) return false;
        BlockPos pos = new BlockPos(x, top, z);
        BlockState st = chunk.m_8055_(pos);
        if (!st.m_60819_().m_76178_()) return false; // fluid on top
        return !treeBlock(st, felling);
    }

    /** Sampler over the live drivable rule, with the felling flag read once. */
    public static Column column(Level level) {
        // Felling is read once, so every column sampled through this closure uses the same rule.
        boolean felling = fellingActive();
        return (x, z) -> drivable(level, x, z, felling);
    }

    /**
     * Nearest drivable column to (x,z), searched ring by ring out to
     * `radius`; the closest column of the first ring with any wins.
     * Null if none is found.
     */
    @Nullable
    public static int[] nearest(Column col, int x, int z, int radius) {
        if (col.drivable(x, z)) return new int[] {x, z};
        for (int r = 1; r <= radius; r++) {
            int[] best = null;
            int bestD = Integer.MAX_VALUE;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only the ring's edge (Chebyshev distance r) is probed. r=1 probes 8 cells
                    // and r=2 probes 16.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int d = dx * dx + dz * dz;
                    // Within a ring the smallest squared distance wins. On ties the first one
                    // scanned is kept.
                    if (d < bestD && col.drivable(x + dx, z + dz)) {
                        bestD = d;
                        best = new int[] {x + dx, z + dz};
                    }
                }
            }
            if (best != null) return best;
        }
        return null;
    }

    /**
     * First drivable point walking the segment from (fromX, fromZ) towards
     * (toX, toZ) in `step`-sized probes, both ends included, or null if
     * none is drivable.
     */
    @Nullable
    public static double[] pullTowards(Column col, double fromX, double fromZ,
            double toX, double toZ, double step) {
        double dx = toX - fromX;
        double dz = toZ - fromZ;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Example: len 10, step 4 gives 3 steps and probes at t = 0, 1/3, 2/3 and 1. A zero-length
        // segment probes only the start.
        int steps = len < 1.0e-6 ? 0 : (int) Math.ceil(len / step);
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : Math.min(1.0, (double) i / steps);
            double x = fromX + dx * t;
            double z = fromZ + dz * t;
            if (col.drivable(Mth.m_14107_(x), Mth.m_14107_(z)))
                return new double[] {x, z};
        }
        return null;
    }

    /**
     * Is the hull perched on a tree? Its centre must stand on a tree block
     * and at least two of the four footprint corners too.
     */
    public static boolean perched(VehicleEntity hull) {
        Level level = hull.m_9236_();
        boolean felling = fellingActive();
        // The corners are pulled half a block inside the hull width, but never less than 0.5 from
        // the centre.
        double half = Math.max(0.5, hull.m_20205_() * 0.5 - 0.5);
        // 0.2 below the feet lands in the block the hull rests on.
        int y = Mth.m_14107_(hull.m_20186_() - 0.2);
        if (!onTree(level, hull.m_20185_(), y, hull.m_20189_(), felling)) return false;
        int on = 0;
        for (int sx = -1; sx <= 1; sx += 2)
            for (int sz = -1; sz <= 1; sz += 2)
                if (onTree(level, hull.m_20185_() + sx * half, y, hull.m_20189_() + sz * half,
                        felling)) on++;
        return on >= 2;
    }

    private static boolean onTree(Level level, double x, int y, double z, boolean felling) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        // only read terrain that is already loaded
        if (!LoadedTerrain.loadedAt(level, pos)) return false;
        BlockState st = level.m_8055_(pos);
        if (st.m_60795_()) st = level.m_8055_(pos.m_7495_()); // probe the block below air
        return treeBlock(st, felling);
    }
}
