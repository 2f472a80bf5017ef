/*
 * Keeps each level's spawn zone state, the manual chunk types and the beacons, in one ZoneLayers
 * instance and saves it with the level. load rebuilds the layers from two parallel arrays and a
 * list of beacon compounds, and m_7176_ writes the same keys back. Every mutator goes through the
 * layers and marks the data dirty only when the layers report a change, so edits that change
 * nothing cause no save.
 */
package com.ralreza.tacz_sewv.zone;

import java.util.UUID;
import java.util.function.LongPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class SpawnZoneData extends SavedData {

    private static final String DATA_NAME = "tacz_sewv_spawn_zones";

    private final ZoneLayers layers = new ZoneLayers();

    public static SpawnZoneData get(ServerLevel level) {
        return level.m_8895_()
                .m_164861_(SpawnZoneData::load, SpawnZoneData::new, DATA_NAME);
    }

    public static SpawnZoneData load(CompoundTag nbt) {
        final SpawnZoneData data = new SpawnZoneData();

        final long[] keys = nbt.m_128467_("ManualKeys");
        final byte[] types = nbt.m_128463_("ManualTypes");
        // Keys and types are paired by index; if the two arrays differ in length, the extra
        // entries of the longer one are dropped.
        final int n = Math.min(keys.length, types.length);
        for (int i = 0; i < n; i++) data.layers.loadManual(keys[i], types[i]);

        final ListTag list = nbt.m_128437_("Beacons", 10);
        for (Tag t : list) {
            final CompoundTag b = (CompoundTag) t;
            final BlockPos pos = BlockPos.m_122022_(b.m_128454_("Pos"));
            // Owner is null when no Owner tag was stored, and m_7176_ writes the tag only for
            // non-null owners, so a missing owner stays missing across a save.
            final UUID owner = b.m_128403_("Owner") ? b.m_128342_("Owner") : null;
            // The stored radius is clamped on read so an out-of-range value cannot
            // produce an invalid beacon.
            data.layers.putBeacon(new ZoneLayers.Beacon(
                    pos.m_121878_(), pos.m_123341_() >> 4, pos.m_123343_() >> 4,
                    owner, ZoneGeometry.clampRadius(b.m_128451_("Radius"), ZoneGeometry.MAX_RADIUS),
                    b.m_128471_("Powered")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        final int n = layers.manualCount();
        final long[] keys = new long[n];
        final byte[] types = new byte[n];
        // Both arrays are sized by manualCount and filled in the map's iteration order, so keys[i]
        // and types[i] always describe the same chunk.
        int i = 0;
        for (var e : layers.manualView().long2ByteEntrySet()) {
            keys[i] = e.getLongKey();
            types[i] = e.getByteValue();
            i++;
        }
        nbt.m_128388_("ManualKeys", keys);
        nbt.m_128382_("ManualTypes", types);

        // Each beacon is written as a compound with the same Pos, Owner, Radius and Powered keys
        // that load reads.
        final ListTag list = new ListTag();
        for (ZoneLayers.Beacon b : layers.beacons()) {
            final CompoundTag t = new CompoundTag();
            t.m_128356_("Pos", b.pos);
            if (b.owner != null) t.m_128362_("Owner", b.owner);
            t.m_128405_("Radius", b.radius);
            t.m_128379_("Powered", b.powered);
            list.add(t);
        }
        nbt.m_128365_("Beacons", list);
        return nbt;
    }

    /**
     * Changes made through the returned layers directly do not mark this data dirty.
     */
    public ZoneLayers layers() { return layers; }

    /** Effective type at a chunk; it never touches the level. */
    public ZoneType type(int cx, int cz) { return layers.type(ZoneGeometry.pack(cx, cz)); }

    public boolean setManual(int cx, int cz, ZoneType type) {
        final boolean changed = layers.setManual(ZoneGeometry.pack(cx, cz), type);
        if (changed) this.m_77762_();
        return changed;
    }

    /**
     * Returns how many entries were removed, and marks dirty only when that count is above zero.
     */
    public int clearManual(ZoneType onlyType, LongPredicate where) {
        final int n = layers.clearManual(onlyType, where);
        if (n > 0) this.m_77762_();
        return n;
    }

    /**
     * Unlike load, the radius here is not clamped.
     */
    public void putBeacon(BlockPos pos, UUID owner, int radius, boolean powered) {
        // Only mark dirty when something changed.
        final int before = layers.revision();
        layers.putBeacon(new ZoneLayers.Beacon(
                pos.m_121878_(), pos.m_123341_() >> 4, pos.m_123343_() >> 4, owner, radius, powered));
        if (layers.revision() != before) this.m_77762_();
    }

    public void removeBeacon(BlockPos pos) {
        if (layers.removeBeacon(pos.m_121878_())) this.m_77762_();
    }
}
