/*
 * Keeps a per-level list of event marks. Each mark is an event id at an x/z position, with an
 * expiry tick, an owning player UUID and a crossed flag. get fetches the instance from the level's
 * data storage under DATA_NAME, using load when a tag exists and the no-arg constructor when none
 * does. m_7176_ writes every mark back as a compound in the "Marks" list, and load reads that same
 * list.
 */
package com.ralreza.tacz_sewv.procedural.marks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class EventMarkData extends SavedData {

    /**
     * Only x, z and crossed are mutable, so the engine can move or flag a mark in place; the other
     * fields stay fixed once created.
     */
    public static final class Mark {
        public final String eventId;
        public double x;
        public double z;
        public final long expiresAt;
        public final UUID owner;
        public boolean crossed;

        Mark(String eventId, double x, double z, long expiresAt, UUID owner, boolean crossed) {
            this.eventId = eventId;
            this.x = x;
            this.z = z;
            this.expiresAt = expiresAt;
            this.owner = owner;
            this.crossed = crossed;
        }
    }

    private static final String DATA_NAME = "tacz_sewv_event_marks";
    private final List<Mark> marks = new ArrayList<>();

    public static EventMarkData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                EventMarkData::load, EventMarkData::new, DATA_NAME);
    }

    public static EventMarkData load(CompoundTag tag) {
        EventMarkData data = new EventMarkData();
        // 10 = compound tag type
        ListTag list = tag.m_128437_("Marks", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag m = list.m_128728_(i);
            // Entries that fail the "Owner" check are skipped, because m_128342_ below reads that
            // key as the mark's owner.
            if (!m.m_128403_("Owner")) {
                continue;
            }
            data.marks.add(new Mark(
                    m.m_128461_("Event"), m.m_128459_("X"), m.m_128459_("Z"),
                    m.m_128454_("Expires"), m.m_128342_("Owner"), m.m_128471_("Crossed")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Mark mark : marks) {
            CompoundTag m = new CompoundTag();
            m.m_128359_("Event", mark.eventId);
            m.m_128347_("X", mark.x);
            m.m_128347_("Z", mark.z);
            m.m_128356_("Expires", mark.expiresAt);
            m.m_128362_("Owner", mark.owner);
            m.m_128379_("Crossed", mark.crossed);
            list.add(m);
        }
        tag.m_128365_("Marks", list);
        return tag;
    }

    /**
     * Returns the backing list itself, so callers that remove or edit marks through it must call
     * m_77762_ themselves, as add does.
     */
    public List<Mark> marks() {
        return marks;
    }

    /**
     * New marks always start uncrossed, and the same instance that was stored is returned.
     */
    public Mark add(String eventId, double x, double z, long expiresAt, UUID owner) {
        Mark mark = new Mark(eventId, x, z, expiresAt, owner, false);
        marks.add(mark);
        m_77762_();
        return mark;
    }
}
