package com.ralreza.tacz_sewv.airport;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

/**
 * The level's cleared runways (airports), saved with it, keyed by the runway block's packed
 * position, plus the runways voided while their chunk was not loaded.
 */
public class AirportRegistry extends SavedData {
    private static final String DATA_NAME = "tacz_sewv_airports";

    /** The strip a runway claims. */
    public record Slots(AABB area) {}

    /** One airport: its runway strip. */
    public record Airport(Slots slots) {}

    private final Map<Long, Airport> airports = new LinkedHashMap<>();
    /** Runways voided while unloaded; each is claimed once via {@link #takeStale}. */
    private final Set<Long> stale = new HashSet<>();

    public static AirportRegistry get(ServerLevel level) {
        return level.m_8895_().m_164861_(AirportRegistry::load, AirportRegistry::new, DATA_NAME);
    }

    public static AirportRegistry load(CompoundTag tag) {
        AirportRegistry data = new AirportRegistry();
        for (Tag t : tag.m_128437_("Airports", 10)) {
            CompoundTag c = (CompoundTag) t;
            data.airports.put(c.m_128454_("Pos"), new Airport(new Slots(new AABB(c.m_128459_("X0"), c.m_128459_("Y0"),
                    c.m_128459_("Z0"), c.m_128459_("X1"), c.m_128459_("Y1"), c.m_128459_("Z1")))));
        }
        for (long p : tag.m_128467_("Stale")) data.stale.add(p);
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        airports.forEach((pos, a) -> {
            AABB b = a.slots().area();
            CompoundTag c = new CompoundTag();
            c.m_128356_("Pos", pos);
            c.m_128347_("X0", b.f_82288_);
            c.m_128347_("Y0", b.f_82289_);
            c.m_128347_("Z0", b.f_82290_);
            c.m_128347_("X1", b.f_82291_);
            c.m_128347_("Y1", b.f_82292_);
            c.m_128347_("Z1", b.f_82293_);
            list.add(c);
        });
        tag.m_128365_("Airports", list);
        tag.m_128388_("Stale", stale.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }

    /** Read-only view of the airports by runway position. */
    public Map<Long, Airport> entries() {
        return Collections.unmodifiableMap(airports);
    }

    public void note(BlockPos runway, AABB area) {
        airports.put(runway.m_121878_(), new Airport(new Slots(area)));
        m_77762_();
    }

    public void forget(BlockPos runway) {
        if (airports.remove(runway.m_121878_()) != null) m_77762_();
    }

    /** Drops a runway whose chunk is not loaded and keeps its id for {@link #takeStale}. */
    public void invalidateUnloaded(BlockPos runway) {
        airports.remove(runway.m_121878_());
        stale.add(runway.m_121878_());
        m_77762_();
    }

    /** Removes {@code runway} from the stale set; returns whether it was stale. */
    public boolean takeStale(BlockPos runway) {
        if (!stale.remove(runway.m_121878_())) return false;
        m_77762_();
        return true;
    }
}
