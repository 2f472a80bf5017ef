package com.ralreza.tacz_sewv.airport;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The level's registered helipad positions, saved with the world, plus the pads that were
 * invalidated while their chunk was not loaded.
 */
public class HelipadRegistry extends SavedData {
    private static final String DATA_NAME = "tacz_sewv_helipads";

    /**
     * Pads are stored as the position's long encoding; pads() converts them back to positions.
     */
    private final Set<Long> pads = new HashSet<>();
    /** Pads invalidated while their chunk was not loaded; each is claimed once via {@link #takeStale}. */
    private final Set<Long> stale = new HashSet<>();

    public static HelipadRegistry load(CompoundTag tag) {
        HelipadRegistry data = new HelipadRegistry();
        // 4 = long tag type
        ListTag list = tag.m_128437_("Pads", 4);
        for (Tag t : list) data.pads.add(((LongTag) t).m_7046_());
        for (long p : tag.m_128467_("Stale")) data.stale.add(p);
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (long pad : pads) {
            list.add(LongTag.m_128882_(pad));
        }
        tag.m_128365_("Pads", list);
        // Pads are written as a list of long tags and Stale as a long array, and load reads each
        // back in that same form.
        tag.m_128388_("Stale", stale.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }

    public static HelipadRegistry get(ServerLevel level) {
        return level.m_8895_().m_164861_(HelipadRegistry::load, HelipadRegistry::new, DATA_NAME);
    }

    /** Registers {@code pad}; marks the data dirty only if it was new. */
    public void note(BlockPos pad) {
        if (pads.add(pad.m_121878_())) m_77762_();
    }

    public void forget(BlockPos pad) {
        if (pads.remove(pad.m_121878_())) m_77762_();
    }

    /** Drops a pad whose chunk is not loaded and keeps its id for {@link #takeStale}. */
    public void invalidateUnloaded(BlockPos pad) {
        // The id enters the stale set and the data is marked dirty even when the pad was never
        // registered.
        pads.remove(pad.m_121878_());
        stale.add(pad.m_121878_());
        m_77762_();
    }

    /** Removes {@code pad} from the stale set; returns whether it was stale. */
    public boolean takeStale(BlockPos pad) {
        // Only an actual removal marks the data dirty, so repeated calls for the same pad cost
        // nothing after the first.
        if (!stale.remove(pad.m_121878_())) return false;
        m_77762_();
        return true;
    }

    public boolean contains(BlockPos pad) {
        return pads.contains(pad.m_121878_());
    }

    /** The registered pads. Materialised so callers may {@link #note}/{@link #forget} while walking the result. */
    public Set<BlockPos> pads() {
        // Built fresh on every call, so changes to the registry never disturb a caller's
        // iteration.
        Set<BlockPos> out = new HashSet<>(pads.size());
        for (long p : pads) out.add(BlockPos.m_122022_(p));
        return out;
    }
}
