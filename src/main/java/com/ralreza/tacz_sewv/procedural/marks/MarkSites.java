/*
 * Connects the world-free MarkRules to the chunk generator and to loaded chunks. elect reads the
 * generator, random state, biome source, climate sampler and sea level on the calling thread. It
 * then scans candidates on a background executor, keeping only suitable biomes and the lowest
 * footprint score. settle runs on its own: it picks a concrete block near a mark from loaded
 * chunks, preferring the sample closest to the mark.
 */
package com.ralreza.tacz_sewv.procedural.marks;

import com.ralreza.tacz_sewv.zone.SpawnZones;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.nekoyuni.SimpleEnemyMod.spawn.utils.SpawnHelper;

/**
 * World glue for {@link MarkRules}: candidate election and settling a mark onto a block.
 */
public final class MarkSites {
    private MarkSites() {}

    public record Candidate(int x, int z) {}

    /**
     * Elect the best candidate off-thread: among candidates in a suitable biome, the lowest
     * footprint score wins. Completes with -1 when no candidate qualifies.
     */
    public static CompletableFuture<Integer> elect(ServerLevel level, List<Candidate> candidates,
                                                   MarkRules.Profile profile, int depth) {
        // ANY skips all sampling. The first candidate wins, or -1 when the list is empty.
        if (profile == MarkRules.Profile.ANY) {
            return CompletableFuture.completedFuture(candidates.isEmpty() ? -1 : 0);
        }
        ChunkGenerator gen = level.m_7726_().m_8481_();
        RandomState rnd = level.m_7726_().m_214994_();
        BiomeSource biomes = gen.m_62218_();
        Climate.Sampler sampler = rnd.m_224579_();
        int sea = level.m_5736_();
        // The async task iterates this copy, so later changes to the caller's list do not reach
        // it.
        List<Candidate> copy = List.copyOf(candidates);

        return CompletableFuture.supplyAsync(() -> {
            int bestIndex = -1;
            double best = Double.POSITIVE_INFINITY;
            for (int i = 0; i < copy.size(); i++) {
                var c = copy.get(i);
                // WATER samples the biome at sea level. Other profiles use the generator's
                // OCEAN_FLOOR_WG height at the candidate.
                int surfaceY = profile == MarkRules.Profile.WATER ? sea
                        : gen.m_214096_(c.x(), c.z(), Heightmap.Types.OCEAN_FLOOR_WG, level, rnd);
                Holder<Biome> biome = biomes.m_203407_(
                        QuartPos.m_175400_(c.x()), QuartPos.m_175400_(surfaceY), QuartPos.m_175400_(c.z()), sampler);
                if (!biomeSuits(biome, profile)) continue;
                double s = footprint(gen, rnd, level, c.x(), c.z(), profile, depth);
                // REJECT is positive infinity and never beats the starting best, so a list where
                // every footprint is rejected completes with -1. Strict comparison keeps the
                // earlier candidate on ties.
                if (s < best) { best = s; bestIndex = i; }
            }
            return bestIndex;
        }, Util.m_183991_());
    }

    // Which biomes a profile may be placed in; vehicles also avoid dense biomes.
    private static boolean biomeSuits(Holder<Biome> biome, MarkRules.Profile profile) {
        if (profile == MarkRules.Profile.WATER) {
            return biome.m_203656_(BiomeTags.f_207603_)
                    && !biome.m_203565_(Biomes.f_48211_) && !biome.m_203565_(Biomes.f_48172_);
        }
        // Non-water profiles refuse the same tag that WATER requires, and a second tag as well.
        if (biome.m_203656_(BiomeTags.f_207603_) || biome.m_203656_(BiomeTags.f_207605_)) return false;
        return profile != MarkRules.Profile.VEHICLE || !dense(biome);
    }

    // Samples the footprint grid around (x, z); gives up early once too many samples miss.
    private static double footprint(ChunkGenerator gen, RandomState rnd, LevelHeightAccessor heights,
                                    int x, int z, MarkRules.Profile profile, int depth) {
        // Half-width is at least MIN_HALF, so depth only matters above 16. With half 16 and grid
        // 5, spacing is 8 and samples fall at offsets -16, -8, 0, 8 and 16.
        int half = Math.max(MIN_HALF, depth);
        int grid = MarkRules.GRID;
        double spacing = 2.0 * half / (grid - 1);
        int[] surface = new int[grid * grid];
        int[] floor = new int[grid * grid];
        // Misses tolerated before rejection, using the same ceiling as score. INFANTRY: 25 -
        // ceil(20) = 5. VEHICLE: 0. WATER: 25 - 15 = 10.
        int allowedLoose = (grid * grid) - (int) Math.ceil(grid * grid * profile.share);
        int loose = 0;
        for (int r = 0; r < grid; r++) {
            for (int c = 0; c < grid; c++) {
                int sx = x - half + (int) Math.round(spacing * c);
                int sz = z - half + (int) Math.round(spacing * r);
                int fl = gen.m_214096_(sx, sz, Heightmap.Types.OCEAN_FLOOR_WG, heights, rnd);
                floor[r * grid + c] = fl;
                surface[r * grid + c] = gen.m_214096_(sx, sz, Heightmap.Types.WORLD_SURFACE_WG, heights, rnd);
                boolean wet = surface[r * grid + c]
                        - floor[r * grid + c] >= (profile == MarkRules.Profile.WATER ? 3 : 1);
                boolean natural = surface[r * grid + c] == floor[r * grid + c];
                boolean ok = profile == MarkRules.Profile.WATER ? wet : natural;
                // Uses the same wet/natural test as score. This exits as soon as the allowance is
                // exceeded and skips the remaining generator queries.
                if (!ok && ++loose > allowedLoose) return MarkRules.REJECT;
            }
        }
        // score repeats the share test on the full grid, then measures the steepest neighbour
        // step.
        return MarkRules.score(profile, surface, floor, grid, spacing);
    }

    private static boolean dense(Holder<Biome> biome) {
        if (biome.m_203656_(BiomeTags.f_207610_) || biome.m_203656_(BiomeTags.f_207606_)) return true;
        ResourceLocation id = biome.m_203543_().map(k -> k.m_135782_()).orElse(null);
        // Biome ids whose path contains "dark_forest" also count as dense. A holder without a key
        // is not dense.
        return id != null && id.m_135815_().contains("dark_forest");
    }

    /* ----------------------------------------------------------------- settling */

    private static final int SETTLE_RADIUS = 24, SETTLE_SAMPLES = 24, MIN_HALF = 16;

    /** Centre first, then random points within SETTLE_RADIUS; the nearest legal spot wins, null if none. */
    @Nullable
    public static BlockPos settle(ServerLevel level, double markX, double markZ,
                                  MarkRules.Profile profile, RandomSource random) {
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < SETTLE_SAMPLES; i++) {
            // Sample 0 has radius 0, so the mark's own column is always tried first. Later samples
            // land uniformly in radius but not in area.
            double r = i == 0 ? 0.0 : random.m_188500_() * SETTLE_RADIUS;
            double a = random.m_188500_() * Math.PI * 2;
            int x = (int) Math.floor(markX + Math.cos(a) * r);
            int z = (int) Math.floor(markZ + Math.sin(a) * r);
            // Chunk coordinates come from x >> 4 and z >> 4. Chunk-local ones come from x & 15 and
            // z & 15.
            LevelChunk chunk = level.m_7726_().m_7131_(x >> 4, z >> 4);
            if (chunk == null) continue; // only already-loaded chunks are used
            // The candidate block sits one above the heightmap value, so it stands on the top
            // block.
            int y = chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15) + 1;
            BlockPos p = new BlockPos(x, y, z);
            // Positions failing the level check or SpawnZones.allows are dropped before the
            // profile test.
            if (!level.m_143340_(p) || !SpawnZones.allows(level, p)) continue;
            boolean legal = switch (profile) {
                case WATER -> level.m_6425_(p.m_7495_()).m_205070_(FluidTags.f_13131_);
                default -> SpawnHelper.isValidSpawn(level, p);
            };
            // bestD holds the sample radius, so a legal centre (r = 0) can never be displaced.
            // Equal radii keep the earlier sample.
            if (legal && r < bestD) { best = p; bestD = r; }
        }
        return best;
    }
}
