package com.ralreza.tacz_sewv.diplomacy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Diplomatic relations between subjects (players, factions, battle sides), saved with the level.
 * Entries made by an invasion are kept apart so that {@link #setInvasion} can replace them all.
 */
public class DiplomacyData extends SavedData {
    private static final String DATA_NAME = "tacz_sewv_diplomacy";

    /** Sent as its ordinal, so the order is part of the wire format. */
    public enum Relation { NEUTRAL, ALLY, ENEMY }

    /** One party: {@code kind} is "player", "faction" or "side". */
    public record Subject(String kind, String name) {
        public static Subject player(String name) { return new Subject("player", name); }
        public static Subject faction(String name) { return new Subject("faction", name); }
        public static Subject side(String name) { return new Subject("side", name); }
    }

    /** A relation between two subjects, in either direction. */
    public record Entry(Subject a, Subject b, Relation relation, boolean invasion) {
        boolean joins(Subject x, Subject y) {
            return (a.equals(x) && b.equals(y)) || (a.equals(y) && b.equals(x));
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public static DiplomacyData get(ServerLevel level) {
        return level.m_8895_().m_164861_(DiplomacyData::load, DiplomacyData::new, DATA_NAME);
    }

    public static DiplomacyData load(CompoundTag tag) {
        DiplomacyData data = new DiplomacyData();
        Relation[] all = Relation.values();
        for (Tag t : tag.m_128437_("Entries", 10)) {
            CompoundTag c = (CompoundTag) t;
            int r = c.m_128451_("Relation");
            data.entries.add(new Entry(new Subject(c.m_128461_("AKind"), c.m_128461_("A")),
                    new Subject(c.m_128461_("BKind"), c.m_128461_("B")),
                    r >= 0 && r < all.length ? all[r] : Relation.NEUTRAL, c.m_128471_("Invasion")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Entry e : entries) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("AKind", e.a().kind());
            c.m_128359_("A", e.a().name());
            c.m_128359_("BKind", e.b().kind());
            c.m_128359_("B", e.b().name());
            c.m_128405_("Relation", e.relation().ordinal());
            c.m_128379_("Invasion", e.invasion());
            list.add(c);
        }
        tag.m_128365_("Entries", list);
        return tag;
    }

    /**
     * Relation of one party (all its subjects) toward another. A shared subject counts as ALLY;
     * any ENEMY entry between the two outweighs every ALLY, and no entry at all is NEUTRAL.
     */
    public Relation resolve(List<Subject> self, List<Subject> other) {
        Relation out = Relation.NEUTRAL;
        for (Subject x : self) {
            for (Subject y : other) {
                if (x.equals(y)) out = Relation.ALLY;
                for (Entry e : entries) {
                    if (!e.joins(x, y)) continue;
                    if (e.relation() == Relation.ENEMY) return Relation.ENEMY;
                    if (e.relation() == Relation.ALLY) out = Relation.ALLY;
                }
            }
        }
        return out;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** Whether the owners described by {@code a} and {@code b} may share vehicles. */
    public boolean vehicleAllied(List<Subject> a, List<Subject> b) {
        return !a.isEmpty() && !b.isEmpty() && resolve(a, b) == Relation.ALLY;
    }

    /** Replaces every invasion entry with {@code list}; other entries stay. */
    public void setInvasion(List<Entry> list) {
        entries.removeIf(Entry::invasion);
        for (Entry e : list) {
            entries.add(e.invasion() ? e : new Entry(e.a(), e.b(), e.relation(), true));
        }
        m_77762_();
    }

    public void clearInvasion() {
        if (entries.removeIf(Entry::invasion)) m_77762_();
    }
}
