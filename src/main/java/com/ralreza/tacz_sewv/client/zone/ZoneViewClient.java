package com.ralreza.tacz_sewv.client.zone;

import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketSpawnZoneState;
import com.ralreza.tacz_sewv.network.PacketZoneView;
import com.ralreza.tacz_sewv.zone.ZoneGeometry;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Client session for the zone view. Closing drops the cached grid immediately.
 */
public final class ZoneViewClient {

    /** Cell kinds in a snapshot. */
    public static final byte PRIORITY = 1, MANUAL_NOZONE = 2, BEACON_NOZONE = 3;

    /**
     * A run of cells of identical kind from x0 to x1 (inclusive) within chunk row cz.
     */
    public record Run(int cz, int x0, int x1, byte kind) {}

    /** A beacon: centre (block coordinates), range and powered state. */
    public record Beacon(int x, int z, int radius, boolean powered) {}

    /**
     * One immutable view of a batch. Readers take it without any lock: a new
     * batch swaps in a finished value instead of mutating the one being read
     * (Long2ByteOpenHashMap is not thread-safe).
     */
    public record Snapshot(String dimension, Long2ByteOpenHashMap kinds, Run[] runs, Beacon[] beacons) {}

    /**
     * Shared by every reset. Its map and arrays must never be mutated, since every reader after a
     * close sees them.
     */
    private static final Snapshot EMPTY = new Snapshot("", new Long2ByteOpenHashMap(), new Run[0], new Beacon[0]);

    private static volatile boolean active;
    /**
     * Volatile, so a reader on another thread sees either the old snapshot or a fully built new
     * one.
     */
    private static volatile Snapshot snapshot = EMPTY;

    private ZoneViewClient() {}

    public static boolean active() {
        return active;
    }

    /** Current batch. Never null; empty until the first packet arrives. */
    public static Snapshot snapshot() {
        return snapshot;
    }

    public static void openView() {
        // Set before the request so that accept does not drop the reply.
        active = true;
        NetworkHandler.CHANNEL.sendToServer(new PacketZoneView(true));
    }

    /**
     * Deactivate, drop every trace, and tell the server — unless there is no
     * connection any more.
     */
    public static void closeView() {
        // A repeated close does nothing, so the server gets one close packet per open.
        if (!active) return;
        active = false;
        snapshot = EMPTY;
        ZoneDrawTool.reset();
        if (Minecraft.m_91087_().m_91403_() != null) {
            NetworkHandler.CHANNEL.sendToServer(new PacketZoneView(false));
        }
    }

    /** Drop the cache without a server round-trip. */
    public static void clear() {
        // Unlike closeView, this resets whether or not the view was active, and it sends nothing.
        ZoneDrawTool.reset();
        active = false;
        snapshot = EMPTY;
    }

    /** Packets arriving while inactive are ignored. */
    public static void accept(PacketSpawnZoneState packet) {
        if (!active) return;

        Long2ByteOpenHashMap kinds = new Long2ByteOpenHashMap();
        // Later puts overwrite earlier ones. A chunk in several lists ends up as beacon no-zone,
        // then manual no-zone, then priority.
        for (long k : packet.priority) kinds.put(k, PRIORITY);
        for (long k : packet.manualNo) kinds.put(k, MANUAL_NOZONE);
        for (long k : packet.beaconNo) kinds.put(k, BEACON_NOZONE);

        // beaconRadius and beaconPowered are read by the same index as beaconPos, so they must be
        // at least as long.
        Beacon[] beacons = new Beacon[packet.beaconPos.length];
        for (int i = 0; i < beacons.length; i++) {
            long bp = packet.beaconPos[i];
            beacons[i] = new Beacon(BlockPos.m_121983_(bp), BlockPos.m_122015_(bp),
                    packet.beaconRadius[i], packet.beaconPowered[i]);
        }

        // One volatile store per batch; both views come from the same map.
        snapshot = new Snapshot(packet.dimension, kinds, runs(kinds), beacons);
    }

    // --------------- run encoding ---------------

    /** Row-major sort key: z-row outer, biased x inner (so run merging can be
     *  adjacent-in-array). Sign-bit flip keeps signed x ordered unsigned. */
    private static long rowMajor(int cx, int cz) {
        // The flip maps cx = -1 to 0x7FFFFFFF and cx = 0 to 0x80000000, so -1 sorts before 0. cz
        // sits in the signed high half, so rows sort ascending.
        return ((long) cz << 32) | (((long) cx & 0xFFFFFFFFL) ^ 0x80000000L);
    }

    private static int rowOf(long order) {
        return (int) (order >> 32);
    }

    private static int colOf(long order) {
        return (int) ((order & 0xFFFFFFFFL) ^ 0x80000000L);
    }

    /** Maximal runs of identical kind over x within each z-row, emitted
     *  row-major (row ascending, x ascending). */
    public static Run[] runs(Long2ByteOpenHashMap kinds) {
        // An empty map yields an empty array.
        long[] order = new long[kinds.size()];
        int n = 0;
        for (long k : kinds.keySet()) {
            order[n++] = rowMajor(ZoneGeometry.x(k), ZoneGeometry.z(k));
        }
        Arrays.sort(order);

        ArrayList<Run> out = new ArrayList<>();
        for (int i = 0; i < order.length; ) {
            int cz = rowOf(order[i]);
            int x0 = colOf(order[i]), x1 = x0;
            // The sort key holds only the position, so the kind is looked up again.
            byte kind = kinds.get(ZoneGeometry.pack(x0, cz));
            int j = i + 1;
            // A run grows only while the next sorted entry is in the same row, exactly one column
            // on and of the same kind. For example, x = 3, 4, 5 and 7 of one kind give runs 3..5
            // and 7..7.
            while (j < order.length
                    && rowOf(order[j]) == cz
                    && colOf(order[j]) == x1 + 1
                    && kinds.get(ZoneGeometry.pack(x1 + 1, cz)) == kind) {
                x1++;
                j++;
            }
            out.add(new Run(cz, x0, x1, kind));
            i = j;
        }
        return out.toArray(new Run[0]);
    }
}
