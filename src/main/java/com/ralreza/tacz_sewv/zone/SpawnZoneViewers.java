package com.ralreza.tacz_sewv.zone;

import com.mojang.logging.LogUtils;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketSpawnZoneState;

import it.unimi.dsi.fastutil.longs.LongArrays;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Pushes the spawn-zone layers to players who opened the zone view. It checks about once a second
 * and resends only when the dimension or the layer revision changed.
 */
public final class SpawnZoneViewers {

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * What a viewer was last sent; an unchanged stamp skips the resend.
     */
    private record Stamp(ResourceKey<Level> dimension, int revision) {}

    /**
     * A key marks an open viewer. A null stamp means nothing has been sent for its current level
     * yet, so the next push always sends.
     */
    private static final Map<UUID, Stamp> SENT = new HashMap<>();

    // ~1s at 20 tps.
    private static final int PASS_TICKS = 20;

    private SpawnZoneViewers() {}

    public static void open(ServerPlayer player) {
        // The null stamp forces this first push to send.
        SENT.put(player.m_20148_(), null);
        push(player);
    }

    public static void close(UUID player) { SENT.remove(player); }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || SENT.isEmpty()) return;
        final MinecraftServer server = event.getServer();
        if (server.m_129921_() % PASS_TICKS != 0) return;

        // Iterates over a copy because viewers are removed inside the loop.
        for (UUID id : SENT.keySet().toArray(new UUID[0])) {
            final ServerPlayer p = server.m_6846_().m_11259_(id);
            // Op can lapse without the player leaving; a stale viewer must not keep
            // receiving the layer.
            if (p == null || !p.m_20310_(2)) SENT.remove(id);
            else push(p);
        }
    }

    private static void push(ServerPlayer player) {
        final ServerLevel level = player.m_284548_();
        final ZoneLayers layers = SpawnZoneData.get(level).layers();
        final Stamp stamp = new Stamp(level.m_46472_(), layers.revision());
        // Stamps are equal only for the same dimension and layer revision; a null stamp never
        // matches.
        if (stamp.equals(SENT.get(player.m_20148_()))) return;
        SENT.put(player.m_20148_(), stamp);

        final String dim = level.m_46472_().m_135782_().toString();
        final double px = player.m_20185_(), pz = player.m_20189_();

        // Each layer is capped to its nearest chunks on its own; all of them go out
        // in one packet.
        final long[] prio = nearest(layers.manualOf(ZoneType.PRIORITY), px, pz);
        final long[] manualNo = nearest(layers.manualOf(ZoneType.NOZONE), px, pz);
        // Beacon coverage is sent as its own layer.
        final long[] beaconNo = nearest(layers.beaconCovered(), px, pz);

        // Beacons are always sent in full; only the chunk layers are capped.
        final int n = layers.beaconCount();
        final long[] pos = new long[n];
        final int[] radius = new int[n];
        final boolean[] powered = new boolean[n];
        int i = 0;
        for (ZoneLayers.Beacon b : layers.beacons()) {
            pos[i] = b.pos; radius[i] = b.radius; powered[i] = b.powered; i++;
        }

        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new PacketSpawnZoneState(dim, prio, manualNo, beaconNo, pos, radius, powered));
    }

    /**
     * The whole layer below the cap, or the {@code cap} chunks nearest to
     * {@code (px, pz)} above it.
     */
    private static long[] nearest(long[] keys, double px, double pz) {
        final int cap = 20_000;
        // At or under the cap, the caller's array goes out as is. Example: 25,000 keys are sorted
        // by distance and the nearest 20,000 are sent.
        if (keys.length <= cap) return keys;
        LOG.warn("Spawn zone layer has {} chunks; sending the nearest {} to the map",
                keys.length, cap);

        // Sorting is done on a copy so the caller's array keeps its order.
        final long[] sorted = keys.clone();
        LongArrays.quickSort(sorted, (a, b) ->
                Double.compare(ZoneGeometry.distSqToChunkCentre(px, pz, a),
                        ZoneGeometry.distSqToChunkCentre(px, pz, b)));
        return Arrays.copyOf(sorted, cap);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A viewer that logs out must open the view again to receive updates.
        SENT.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Stay in the set, just unstamped: the next pass sends for the new level.
        if (SENT.containsKey(event.getEntity().m_20148_())) {
            // Only players already viewing are touched; others are not added.
            SENT.put(event.getEntity().m_20148_(), null);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) { SENT.clear(); }
}
