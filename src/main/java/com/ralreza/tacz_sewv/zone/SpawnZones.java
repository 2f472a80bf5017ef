package com.ralreza.tacz_sewv.zone;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.util.LoadedTerrain;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SpawnZones {

    private SpawnZones() {}

    /**
     * Zones read as off while the config cannot be read, so nothing is blocked or moved before it
     * loads.
     */
    public static boolean enabled() {
        try {
            return SewvConfig.ZONES_ENABLED.get();
        } catch (IllegalStateException notLoaded) {
            // Config not loaded yet: treat zones as off.
            return false;
        }
    }

    private static boolean onlyPriority() {
        try {
            return SewvConfig.ONLY_SPAWN_IN_PRIORITIZATION.get();
        } catch (IllegalStateException notLoaded) {
            return false;
        }
    }

    public static ZoneType typeAt(ServerLevel level, BlockPos pos) {
        if (!enabled()) return ZoneType.NEUTRAL;
        return SpawnZoneData.get(level).type(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** Only the chunk of {@code pos} is ruled on; no randomness. */
    public static boolean allows(ServerLevel level, BlockPos pos) {
        return allowsChunk(level, pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public static boolean allowsChunk(ServerLevel level, int cx, int cz) {
        if (!enabled()) return true;
        final ZoneLayers layers = SpawnZoneData.get(level).layers();
        final boolean only = onlyPriority();
        // When the layers are empty every chunk passes, unless only priority chunks may spawn;
        // that case still needs the lookup.
        if (!only && layers.isEmpty()) return true;
        final ZoneType t = layers.type(ZoneGeometry.pack(cx, cz));
        // A no-spawn chunk refuses even in a priority-only world.
        if (t == ZoneType.NOZONE) return false;
        // Priority always; neutral unless this is a priority-only world.
        return t == ZoneType.PRIORITY || !only;
    }

    /**
     * Where a sampled event site actually stands.
     *
     * <p>Returns {@code at} unchanged in a priority chunk. Otherwise, always in a
     * priority-only world and else with the configured reroll chance, tries a spot
     * in a priority chunk within the ring around {@code anchor}. Returns {@code null}
     * when the site is not allowed and no such spot was found.
     */
    @Nullable
    public static BlockPos eventSpot(
            ServerLevel level, BlockPos anchor, BlockPos at,
            double minRadius, double maxRadius, RandomSource random
    ) {
        if (!enabled()) return at;
        final SpawnZoneData data = SpawnZoneData.get(level);

        final ZoneType here = data.type(at.m_123341_() >> 4, at.m_123343_() >> 4);
        if (here == ZoneType.PRIORITY) return at;

        final boolean forced = onlyPriority();
        // In a priority-only world the roll is short-circuited, so no random number is drawn for
        // it.
        if (forced || random.m_188500_() < SewvConfig.PRIORITIZATION_REROLL_CHANCE.get()) {
            final BlockPos moved = priorityInRing(level, data, anchor, minRadius, maxRadius, random);
            if (moved != null) return moved;
        }
        // A priority-only world refuses here rather than fall back to the sampled site.
        if (forced) return null;

        // Nothing to move to: keep the spot unless it is a no-spawn zone.
        return here == ZoneType.NOZONE ? null : at;
    }

    @Nullable
    private static BlockPos priorityInRing(
            ServerLevel level, SpawnZoneData data, BlockPos anchor,
            double minRadius, double maxRadius, RandomSource random
    ) {
        final ZoneLayers layers = data.layers();
        final long[] all = layers.priorityChunks();
        if (all.length == 0) return null;

        // Ring distances are in blocks, measured from the anchor to chunk centres. Only chunks
        // outside beacon coverage and with loaded terrain qualify.
        final long pick = ZoneGeometry.pickInRing(
                all, anchor.m_123341_(), anchor.m_123343_(), minRadius, maxRadius,
                key -> !layers.beaconCovered(key)            // beacon-covered chunks are excluded
                        && LoadedTerrain.loaded(level, ZoneGeometry.x(key), ZoneGeometry.z(key)),
                random.m_188500_());
        if (pick == Long.MIN_VALUE) return null;

        // Picks a random block inside the chosen chunk: chunk × 16 plus 0–15.
        final int x = (ZoneGeometry.x(pick) << 4) + random.m_188503_(16);
        final int z = (ZoneGeometry.z(pick) << 4) + random.m_188503_(16);
        final int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, y, z);
    }

    /**
     * Moves {@code pos} into the nearest allowed chunk within {@code maxChunks} rings,
     * or {@code null} when there is none.
     */
    @Nullable
    public static BlockPos snapToAllowed(ServerLevel level, BlockPos pos, int maxChunks) {
        // An allowed start chunk returns the same position object.
        if (allows(level, pos)) return pos;
        // Example: block x = −5 is chunk −1 at offset 11 (−5 & 15); moved to chunk 2 it becomes x
        // = 43.
        final int cx = pos.m_123341_() >> 4, cz = pos.m_123343_() >> 4;
        // At most (2·maxChunks + 1)² chunks are tested, and the start chunk is tested again as
        // ring 0.
        final long k = ZoneGeometry.nearestAllowed(cx, cz, maxChunks,
                key -> allowsChunk(level, ZoneGeometry.x(key), ZoneGeometry.z(key)));
        if (k == Long.MIN_VALUE) return null;
        // Keep the height and the position within the chunk.
        return new BlockPos((ZoneGeometry.x(k) << 4) + (pos.m_123341_() & 15),
                pos.m_123342_(), (ZoneGeometry.z(k) << 4) + (pos.m_123343_() & 15));
    }

    /** All levels of the server. */
    public static Iterable<ServerLevel> levels(MinecraftServer server) {
        return server.m_129785_();
    }
}
