package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.debug.SewvDiag;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationFrame;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationGeometry;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationSpec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** Infantry squads: a leader and up to seven men. Members hold a <em>wedge</em> around the leader
 *  when standing and fall into a <em>column</em> when moving, both laid out by
 *  {@link FormationGeometry} through {@link #slot}.
 *  <p>A squad is stamped onto a spawned group: the group is split into (near-)equal sections of at
 *  most {@link #MAX_SQUAD} men, and the lowest-id unit of each section is its leader. A member whose
 *  leader is dead or gone re-elects one locally instead of idling. */
public final class InfantrySquads {
    /** Persistent tag carrying the leader's UUID. Present means "belongs to a squad"; whether that
     *  leader is <em>this</em> entity is decided at read time. */
    public static final String TAG_SQUAD = "tacz_sewv:squad";
    /** Largest squad size. A 16-man group splits 8+8. */
    public static final int MAX_SQUAD = 8;
    /** Slot spacing handed to the formation spec. */
    public static final double SPACING = 3.0;
    /** Column advance speed. */
    public static final double COLUMN_SPEED = 0.12;
    /** Horizontal reach, in blocks, within which squad members are searched. */
    public static final double REACH = 48.0;

    private InfantrySquads() {}

    /** Near-equal sections: ⌈n/MAX⌉ squads, each of base size with the first {@code n mod squads}
     *  one larger. Index = section ordinal. */
    public static int[] squadSizes(int n) {
        // Zero or negative input yields no sections, so stamp tags nothing.
        if (n <= 0) return new int[0];
        // Ceiling division gives the section count. Example: n=16 gives 2 sections and n=17 gives
        // 3.
        int squads = (n + MAX_SQUAD - 1) / MAX_SQUAD;
        int[] sizes = new int[squads];
        for (int i = 0; i < squads; i++) sizes[i] = n / squads + (i < n % squads ? 1 : 0);
        return sizes;
    }

    /**
     * Partition a freshly spawned group into squads and stamp each member's {@link #TAG_SQUAD}
     * with his section's leader UUID. Ordered by entity id, so the batch is deterministic. Sections
     * smaller than two are left un-stamped: a single man is not a squad. PMCs are never stamped.
     */
    public static void stamp(List<? extends AbstractUnit> units) {
        List<AbstractUnit> eligible = new ArrayList<>();
        for (AbstractUnit u : units) if (u != null && !(u instanceof PmcUnitEntity)) eligible.add(u);
        // Sorting fixes which unit leads each section. resolve orders members the same way, so
        // re-election picks the same kind of leader.
        eligible.sort(Comparator.comparingInt(Entity::m_19879_));
        int next = 0;
        // Example: 17 eligible units give sections of 6, 6 and 5. Nine give 5 and 4.
        for (int size : squadSizes(eligible.size())) {
            // Only n == 1 yields a section under two. The index still advances so later sections
            // stay aligned.
            if (size < 2) { next += size; continue; }
            UUID leader = eligible.get(next).m_20148_(); // lowest id
            for (int i = 0; i < size; i++) eligible.get(next + i).getPersistentData().m_128362_(TAG_SQUAD, leader);
            SewvDiag.command("squad stamped leader={} members={}", eligible.get(next).m_19879_(),
                    eligible.subList(next, next + size).stream().map(Entity::m_19879_).toList());
            next += size;
        }
    }

    /** The leader UUID this unit is stamped with, or null if it is no squad's man. */
    @Nullable
    public static UUID squadOf(Entity unit) {
        CompoundTag tag = unit.getPersistentData();
        return tag.m_128403_(TAG_SQUAD) ? tag.m_128342_(TAG_SQUAD) : null;
    }

    /** Where a member stands, as re-resolved by {@link #resolve}. */
    public record View(AbstractUnit leader, int slot, int members) {}

    /**
     * Resolve this man's place in his squad. A dead or missing leader triggers a local re-election
     * among the living members nearby: the lowest id becomes leader and the tags are rewritten to
     * his UUID. The leader is excluded from the slot ranks. Returns null when there is no squad,
     * when <em>this man is the leader</em>, or when he is not found among the leader's members.
     */
    @Nullable
    public static View resolve(ServerLevel level, AbstractUnit self) {
        UUID squad = squadOf(self);
        if (squad == null) return null;
        // A leader that is still loaded but no longer alive counts as gone, the same as one the
        // level cannot find.
        AbstractUnit leader = level.m_8791_(squad) instanceof AbstractUnit u && u.m_6084_() ? u : null;
        if (leader == null) {
            // Leader gone: every member nearby picks the same lowest-id survivor, and rewriting
            // the tag again is idempotent.
            List<AbstractUnit> near = members(level, self.m_20182_(), squad);
            // Empty only when no living tagged unit is within reach of self.
            if (near.isEmpty()) return null;
            leader = near.get(0); // lowest id is the canonical leader
            // Only members inside the scan are retagged. Tagged units further away keep the old
            // UUID.
            for (AbstractUnit m : near) m.getPersistentData().m_128362_(TAG_SQUAD, leader.m_20148_());
            squad = leader.m_20148_();
        }
        // The leader gets no View. He leads and holds no slot.
        if (leader == self) return null;
        // The scan centres on the leader, so a member beyond REACH of him falls through to null
        // below.
        List<AbstractUnit> ranks = members(level, leader.m_20182_(), squad);
        // The leader is dropped so the first follower takes slot 0 and members counts followers
        // only.
        ranks.remove(leader);
        int slot = ranks.indexOf(self);
        if (slot < 0) return null; // out of scan reach
        return new View(leader, slot, ranks.size());
    }

    /** Living units within {@link #REACH} of {@code around} carrying {@code squad}'s tag, lowest
     *  id first. */
    private static List<AbstractUnit> members(ServerLevel level, Vec3 around, UUID squad) {
        // The box reaches 48 blocks horizontally each way but only 16 vertically.
        List<AbstractUnit> out = level.m_6443_(AbstractUnit.class,
                new AABB(around, around).m_82377_(REACH, REACH / 3, REACH),
                u -> u.m_6084_() && squad.equals(squadOf(u)));
        out.sort(Comparator.comparingInt(Entity::m_19879_));
        return out;
    }

    /**
     * This man's world position relative to a leader facing {@code (fx, fz)}: a column when
     * moving, a wedge otherwise.
     */
    public static Vec3 slot(Vec3 leader, double fx, double fz, int index, int members, boolean moving) {
        FormationSpec spec = new FormationSpec(moving ? FormationShape.COLUMN : FormationShape.WEDGE,
                SPACING, 1.0, 1.0, 1, FormationSpec.Placement.TRAIL);
        return FormationGeometry.slot(FormationFrame.facing(leader.f_82479_, leader.f_82480_, leader.f_82481_, fx, fz),
                spec, index, members);
    }
}
