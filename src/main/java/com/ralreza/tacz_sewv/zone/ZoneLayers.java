package com.ralreza.tacz_sewv.zone;

import it.unimi.dsi.fastutil.longs.Long2ByteMap;
import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.UUID;
import java.util.function.LongPredicate;

/**
 * The zone layers. Manual chunk zones and cover from powered beacons are
 * tracked separately so removing a beacon never clears a manually painted
 * region. Beacon cover always resolves to NOZONE, over any manual type.
 */
public final class ZoneLayers {

    /** One tracked beacon. */
    public static final class Beacon {
        public final long pos;
        public final int cx, cz;
        public UUID owner;
        public int radius;
        public boolean powered;

        public Beacon(long pos, int cx, int cz, UUID owner, int radius, boolean powered) {
            this.pos = pos;
            this.cx = cx;
            this.cz = cz;
            this.owner = owner;
            this.radius = radius;
            this.powered = powered;
        }
    }

    /** Manual chunks → non-neutral type ordinal (absent = NEUTRAL). */
    private final Long2ByteOpenHashMap manual = new Long2ByteOpenHashMap();
    /** Beacon-covered chunks → count of beacons covering (lets beacons overlap). */
    private final Long2IntOpenHashMap beaconCover = new Long2IntOpenHashMap();
    /** All tracked beacons, by position. */
    private final Long2ObjectOpenHashMap<Beacon> beacons = new Long2ObjectOpenHashMap<>();
    /** Priority-only index, maintained on mutation. */
    private final LongOpenHashSet priority = new LongOpenHashSet();
    private long[] priorityArray = new long[0];
    private boolean priorityArrayStale;
    private int revision;

    // ---- resolution ----

    /** Effective zone type for a chunk: beacon cover gives NOZONE, otherwise the manual type. */
    public ZoneType type(long chunk) {
        // Any positive cover count wins over the manual layer, so a chunk painted PRIORITY reads
        // NOZONE while a powered beacon reaches it.
        if (beaconCover.get(chunk) > 0) return ZoneType.NOZONE;
        return ZoneType.byId(manual.get(chunk));
    }

    /** Manual-only type (beacon cover ignored). */
    public ZoneType manualType(long chunk) {
        return ZoneType.byId(manual.get(chunk));
    }

    public boolean beaconCovered(long chunk) {
        return beaconCover.get(chunk) > 0;
    }

    public boolean isEmpty() {
        return manual.isEmpty() && beaconCover.isEmpty();
    }

    public int revision() {
        return revision;
    }

    // ---- manual layer ----

    /** returns true if the stored type actually changed */
    public boolean setManual(long chunk, ZoneType type) {
        byte prev = manual.get(chunk);
        if (type == ZoneType.NEUTRAL) {
            // The map returns 0 for absent keys, which is NEUTRAL's ordinal, so absence and
            // NEUTRAL are the same state.
            if (prev == 0) return false;
            manual.remove(chunk);
        } else {
            if (prev == type.ordinal()) return false;
            manual.put(chunk, (byte) type.ordinal());
        }
        // The priority index is updated only after a real change, so its contents always equal the
        // PRIORITY entries in manual.
        if (prev == ZoneType.PRIORITY.ordinal()) priority.remove(chunk);
        if (type == ZoneType.PRIORITY) priority.add(chunk);
        priorityArrayStale = true;
        revision++;
        return true;
    }

    /** Remove manual entries matching the filters; returns removed count. */
    public int clearManual(ZoneType onlyType, LongPredicate where) {
        // Keys are collected first because setManual removes entries, and removing them while
        // iterating the entry set would break the iteration.
        LongArrayList doomed = new LongArrayList();
        for (Long2ByteMap.Entry e : manual.long2ByteEntrySet()) {
            if (onlyType != null && e.getByteValue() != onlyType.ordinal()) continue;
            if (where != null && !where.test(e.getLongKey())) continue;
            doomed.add(e.getLongKey());
        }
        // Going through setManual keeps the priority index in step and bumps the revision once per
        // removed chunk.
        for (int i = 0; i < doomed.size(); i++) setManual(doomed.getLong(i), ZoneType.NEUTRAL);
        return doomed.size();
    }

    // ---- beacon layer ----

    public Beacon beacon(long pos) {
        return beacons.get(pos);
    }

    public int beaconCount() {
        return beacons.size();
    }

    public Iterable<Beacon> beacons() {
        return beacons.values();
    }

    /** Add or re-apply a beacon, recomputing its cover diff. */
    public void putBeacon(Beacon next) {
        Beacon prev = beacons.get(next.pos);
        // Cover depends here only on radius and powered state, so an owner-only change skips the
        // cover update and the revision bump.
        if (prev != null && prev.radius == next.radius && prev.powered == next.powered) {
            prev.owner = next.owner; // cheap attribute change, no cover math
            return;
        }
        // The old cover must be subtracted before replacing, or its counts would stay behind and
        // keep chunks NOZONE.
        if (prev != null && prev.powered) cover(prev, -1);
        beacons.put(next.pos, next);
        if (next.powered) cover(next, +1);
        revision++;
    }

    public boolean removeBeacon(long pos) {
        Beacon prev = beacons.remove(pos);
        if (prev == null) return false;
        if (prev.powered) cover(prev, -1);
        revision++;
        return true;
    }

    private void cover(Beacon beacon, int delta) {
        ZoneGeometry.square(beacon.cx, beacon.cz, beacon.radius, k -> {
            int n = beaconCover.get(k) + delta;
            // Entries are dropped at zero so isEmpty and beaconCoverCount count only covered
            // chunks.
            if (n <= 0) beaconCover.remove(k);
            else beaconCover.put(k, n);
        });
    }

    // ---- queries / slices ----

    /** Priority chunk keys (cached array, rebuilt on change). */
    public long[] priorityChunks() {
        // The same array is returned until the next change, so writing into it alters the cache.
        if (priorityArrayStale) {
            priorityArray = priority.toLongArray();
            priorityArrayStale = false;
        }
        return priorityArray;
    }

    /** All manual chunks with the given type. */
    public long[] manualOf(ZoneType type) {
        LongArrayList out = new LongArrayList();
        for (Long2ByteMap.Entry e : manual.long2ByteEntrySet()) {
            if (e.getByteValue() == type.ordinal()) out.add(e.getLongKey());
        }
        return out.toLongArray();
    }

    public long[] beaconCovered() {
        LongArrayList out = new LongArrayList(beaconCover.size());
        for (LongIterator it = beaconCover.keySet().iterator();
             it.hasNext(); ) out.add(it.nextLong());
        return out.toLongArray();
    }

    public int manualCount() {
        return manual.size();
    }

    public int beaconCoverCount() {
        return beaconCover.size();
    }

    /**
     * This is the live map; writing to it directly skips the priority index and the revision
     * counter.
     */
    public Long2ByteOpenHashMap manualView() {
        return manual;
    }

    /** Bulk-load path (no revision bump); NEUTRAL and unknown ids are ignored. */
    void loadManual(long chunk, byte type) {
        // Only ids 1 to values().length - 1 are stored; 0 means absent.
        if (type <= 0 || type >= ZoneType.values().length) return;
        manual.put(chunk, type);
        if (type == ZoneType.PRIORITY.ordinal()) priority.add(chunk);
        priorityArrayStale = true;
    }

}
