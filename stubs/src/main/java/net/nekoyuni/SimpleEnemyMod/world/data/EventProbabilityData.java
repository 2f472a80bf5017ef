// Stand-in for the SEM mod's EventProbabilityData (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.world.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-level switches of the procedural events (every event is on until switched off). */
public class EventProbabilityData extends SavedData {

    public static final String NAME = "sem_event_probability";

    private final Map<String, Boolean> active = new HashMap<>();

    public static EventProbabilityData get(ServerLevel level) {
        return level.m_8895_().m_164861_(EventProbabilityData::load, EventProbabilityData::new, NAME);
    }

    public boolean isEventActive(String eventId) {
        return active.getOrDefault(eventId, true);
    }

    public void setEventActive(String eventId, boolean on) {
        active.put(eventId, on);
        m_77762_();
    }

    public static EventProbabilityData load(CompoundTag tag) {
        EventProbabilityData data = new EventProbabilityData();
        CompoundTag events = tag.m_128469_("Events");
        for (String key : events.m_128431_()) data.active.put(key, events.m_128471_(key));
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag events = new CompoundTag();
        active.forEach(events::m_128379_);
        tag.m_128365_("Events", events);
        return tag;
    }
}
