package com.ralreza.tacz_sewv.procedural.events;

import com.ralreza.tacz_sewv.spawn.SpawnDeny;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.nekoyuni.SimpleEnemyMod.spawn.utils.SpawnHelper;

/**
 * Finds points for events at a distance from a player, inside the band the event
 * may be drawn from.
 */
public final class EventSpots {

    private static final int SAMPLES = 16;

    private EventSpots() {}

    /** The event's band, clamped to the radius the server simulates. */
    public static EventBand band(ServerLevel level, int min, int max) {
        return band(level, min, max, 0);
    }

    /** @param reach traversal allowance; see
     * {@link EventBand#clamp(int, int, int, int)}. */
    public static EventBand band(ServerLevel level, int min, int max, int reach) {
        PlayerList ps = level.m_7654_().m_6846_();
        return EventBand.clamp(min, max,
                EventBand.simulatedRadius(ps.m_11312_(), ps.m_184213_()), reach);
    }

    /** A random point in the band; uses the player's height when the chunk is not
     * loaded. */
    public static BlockPos rough(ServerLevel level, ServerPlayer player, EventBand band, RandomSource random) {
        double angle = random.m_188500_() * Math.PI * 2.0D;
        // The distance is uniform, not the area, so per block of ground the points are denser near
        // the inner edge.
        double d = band.min() + random.m_188500_() * (band.max() - band.min());
        // The cast truncates toward zero, so offsets lose up to one block toward the player.
        int x = player.m_146903_() + (int) (Math.cos(angle) * d);
        int z = player.m_146907_() + (int) (Math.sin(angle) * d);
        LevelChunk chunk = level.m_7726_().m_7131_(x >> 4, z >> 4);
        // The chunk is null when it is not available. Then the player's own Y is used.
        int y = chunk == null ? player.m_146904_() : surface(chunk, x, z);
        return new BlockPos(x, y, z);
    }

    /** The farthest fitting sample point in the band, or null when none of the
     * samples fits; the reason is then recorded in {@link SpawnDeny}. */
    @Nullable
    public static BlockPos pick(ServerLevel level, ServerPlayer player, EventBand band,
                                boolean water, RandomSource random) {
        BlockPos best = null;
        double bestD = -1;
        boolean simulated = false;
        // Each sample draws a fresh angle and distance. Samples may repeat or fall in the same
        // column.
        for (int i = 0; i < SAMPLES; i++) {
            double angle = random.m_188500_() * 2.0D * Math.PI;
            double d = band.min() + random.m_188500_() * (band.max() - band.min());
            int x = player.m_146903_() + (int) (Math.cos(angle) * d);
            int z = player.m_146907_() + (int) (Math.sin(angle) * d);
            LevelChunk chunk = level.m_7726_().m_7131_(x >> 4, z >> 4);
            if (chunk == null) continue;
            BlockPos pos = new BlockPos(x, surface(chunk, x, z), z);
            // Sample points that fail this level check do not count as simulated for the deny
            // reason.
            if (!level.m_143340_(pos)) continue;
            simulated = true;
            // For water events, the block under the surface point must hold a fluid of the tag.
            boolean fits = water
                    ? level.m_6425_(pos.m_7495_()).m_205070_(FluidTags.f_13131_)
                    : SpawnHelper.isValidSpawn(level, pos);
            if (!fits) continue;
            // The farthest fitting sample wins. On equal distance, the earlier sample is kept.
            if (d > bestD) { bestD = d; best = pos; }
        }
        if (best == null)
            /* None of the samples fitted. UNLOADED: no sample landed on simulated
             * ground. */
            SpawnDeny.set(!simulated ? SpawnDeny.Why.UNLOADED
                    : water ? SpawnDeny.Why.WATER : SpawnDeny.Why.SPOT);
        return best;
    }

    /** One above the top motion-blocking block (ignoring leaves) in the column,
     * read from the loaded chunk's heightmap. */
    private static int surface(LevelChunk chunk, int x, int z) {
        // The & 15 mask gives the in-chunk column index, and it stays correct for negative
        // coordinates.
        return chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15) + 1;
    }
}
