package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IFormationMember;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationFrame;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationGeometry;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationSpec;
import com.ralreza.tacz_sewv.entity.ai.formation.GroundSnap;
import com.ralreza.tacz_sewv.entity.ai.formation.SlotMatcher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * The formation engine: a formation is a group id shared by its members, a layout per group
 * (shape, spacing, ranks, unit class), and per member an anchor mode, a leader or frozen anchor,
 * a heading and a slot index. Slot positions come from {@link FormationGeometry} in a frame on
 * the anchor facing the heading; members are matched to slots by {@link SlotMatcher}.
 */
public final class VehicleFormation {
    /** Squared distance a member may save before it gives up its previous slot. */
    static final double KEEP_BONUS_SQ = 16.0;

    /** Group id to its layout. */
    private static final Map<Long, Layout> LAYOUTS = new HashMap<>();
    private static int seq;

    private VehicleFormation() {}

    /** How a group is laid out; {@code kind} null accepts any unit class. */
    public record Layout(FormationShape shape, float spacing, int rowSize, float ranksY,
                         @Nullable FormationComposition.Kind kind) {
        /** Slots trail the anchor; ranks are {@code ranksY} blocks apart (one spacing when unset). */
        FormationSpec spec() {
            double s = Math.max(1.0, spacing);
            return new FormationSpec(shape, s, 1.0, ranksY > 0 ? ranksY / s : 1.0, Math.max(1, rowSize),
                    FormationSpec.Placement.TRAIL);
        }
    }

    private static IFormationMember member(PmcUnitEntity pmc) {
        return (IFormationMember) pmc;
    }

    /** Takes the unit out of its group (the group is reformed without it). */
    public static void clear(PmcUnitEntity pmc) {
        IFormationMember m = member(pmc);
        long group = m.sewv$getFormationGroup();
        if (group != 0L) FormationReform.departed(group, pmc.m_19879_());
        m.sewv$setFormation(0L, null, 0, null, null);
        m.sewv$setFormationHoldFire(false);
    }

    @Nullable
    public static Layout layoutFor(PmcUnitEntity pmc) {
        long group = member(pmc).sewv$getFormationGroup();
        return group == 0L ? null : LAYOUTS.get(group);
    }

    @Nullable
    public static FormationAnchorMode anchorModeOf(PmcUnitEntity pmc) {
        IFormationMember m = member(pmc);
        return m.sewv$getFormationGroup() == 0L ? null : FormationAnchorMode.byId(m.sewv$getFormationAnchorMode());
    }

    /** The point the unit's slots are laid around: its leader's position, the frozen anchor, or
     *  (position mode without one) the owner's position; null outside a formation or without a
     *  live leader. */
    @Nullable
    public static Vec3 resolveAnchor(PmcUnitEntity pmc, Vec3 ownerPos) {
        FormationAnchorMode mode = anchorModeOf(pmc);
        if (mode == null) return null;
        if (mode == FormationAnchorMode.UNIT) return FormationSubjects.leaderAnchor(pmc, member(pmc).sewv$getFormationLeader());
        Vec3 frozen = member(pmc).sewv$getFormationAnchorPos();
        return frozen != null ? frozen : ownerPos;
    }

    /** Slot index per holder (parallel to {@code holders}), laid around the anchor along the
     *  first holder's heading; previous slots are kept unless moving saves enough. */
    public static int[] match(Layout layout, Vec3 anchor, List<PmcUnitEntity> holders, int[] prevSlots) {
        int k = holders.size();
        Vec3[] slots = FormationGeometry.slots(frame(holders.isEmpty() ? null : holders.get(0), anchor), layout.spec(), k);
        double[] mx = new double[k], mz = new double[k], sx = new double[k], sz = new double[k];
        for (int i = 0; i < k; i++) {
            Vec3 at = holders.get(i).m_20201_().m_20182_();
            mx[i] = at.f_82479_;
            mz[i] = at.f_82481_;
            sx[i] = slots[i].f_82479_;
            sz[i] = slots[i].f_82481_;
        }
        return SlotMatcher.match(mx, mz, sx, sz, prevSlots, KEEP_BONUS_SQ);
    }

    public static void reslot(PmcUnitEntity pmc, int slot) {
        if (pmc.getFormationIndex() != slot) pmc.setFormationIndex(slot);
    }

    /** The formation's forward as a flat unit vector; null outside a formation. */
    @Nullable
    public static Vec3 forwardOf(PmcUnitEntity pmc) {
        return member(pmc).sewv$getFormationGroup() == 0L ? null : VehicleTargeting.formationForward(pmc);
    }

    /** Flat forward of a yaw in degrees (Minecraft convention: 0 faces +z, 90 faces -x). */
    public static Vec3 forwardOfYaw(float deg) {
        double r = Math.toRadians(deg);
        return new Vec3(-Math.sin(r), 0.0, Math.cos(r));
    }

    /** A fresh non-zero group id, unique per player and server run. */
    public static long nextGroup(ServerPlayer player) {
        return ((long) player.m_19879_() << 32) | (++seq & 0xFFFFFFFFL);
    }

    /**
     * Makes the ranks followers of the leader in {@code group}: each is anchored on the leader,
     * faces {@code axisYaw} (the cardinal {@code axis} when that is not finite), is tracked for
     * reforming and takes the formation's order. Riders sharing a hull with a rank take its
     * driver's slot. Returns how many followers were placed.
     */
    public static int assignAroundLeader(List<PmcUnitEntity> ranks, FormationShape shape, Direction axis, float axisYaw,
            int rowSize, float spacing, float ranksY, FormationComposition.Kind kind, Vec3 anchor, UUID leader,
            long group) {
        Layout layout = new Layout(shape, spacing, rowSize, ranksY, kind);
        LAYOUTS.put(group, layout);
        Object heading = Float.isFinite(axisYaw) ? axisYaw : axis;
        List<PmcUnitEntity> holders = new ArrayList<>();
        List<PmcUnitEntity> riders = new ArrayList<>();
        for (PmcUnitEntity pmc : ranks) {
            member(pmc).sewv$setFormation(group, leader, FormationAnchorMode.UNIT.id(), null, heading);
            member(pmc).sewv$setFormationHoldFire(false);
            FormationReform.track(group, pmc, true);
            Entity hull = pmc.m_20202_();
            if (hull instanceof VehicleEntity && hull.m_146895_() != pmc) riders.add(pmc);
            else holders.add(pmc);
        }
        holders.sort(Comparator.comparingInt(Entity::m_19879_));
        int[] prev = new int[holders.size()];
        java.util.Arrays.fill(prev, -1);
        int[] slotOf = match(layout, anchor, holders, prev);
        Map<Entity, Integer> hullSlots = new HashMap<>();
        for (int i = 0; i < holders.size(); i++) {
            PmcUnitEntity pmc = holders.get(i);
            reslot(pmc, slotOf[i]);
            if (pmc.m_20202_() instanceof VehicleEntity hull) hullSlots.put(hull, slotOf[i]);
        }
        for (PmcUnitEntity rider : riders) {
            Integer slot = hullSlots.get(rider.m_20202_());
            if (slot != null) reslot(rider, slot);
        }
        for (PmcUnitEntity pmc : ranks) {
            OrderStandDown.clearForNewOrder(pmc, "VehicleFormation.assign");
            pmc.releaseMovementLock();
            pmc.resetCommanderGoalCooldown();
            pmc.setOrder(formationOrderOf(pmc));
        }
        return ranks.size();
    }

    /** Freezes the formation's anchor at {@code pos}. */
    public static void freezeAnchor(PmcUnitEntity pmc, Vec3 pos) {
        IFormationMember m = member(pmc);
        m.sewv$setFormation(m.sewv$getFormationGroup(), m.sewv$getFormationLeader(), m.sewv$getFormationAnchorMode(),
                pos, m.sewv$getFormationDirection());
    }

    /** Turns the unit's formation to face {@code yaw} degrees. */
    public static void setHeading(PmcUnitEntity pmc, float yaw) {
        IFormationMember m = member(pmc);
        m.sewv$setFormation(m.sewv$getFormationGroup(), m.sewv$getFormationLeader(), m.sewv$getFormationAnchorMode(),
                m.sewv$getFormationAnchorPos(), yaw);
    }

    /** Re-matches the members to their slots around the anchor (after a heading change). */
    public static void rematch(List<PmcUnitEntity> members, Vec3 anchor) {
        if (members.isEmpty()) return;
        Layout layout = layoutFor(members.get(0));
        if (layout == null) return;
        int k = members.size();
        int[] prev = new int[k];
        for (int i = 0; i < k; i++) {
            int s = members.get(i).getFormationIndex();
            prev[i] = s >= 0 && s < k ? s : -1;
        }
        int[] slotOf = match(layout, anchor, members, prev);
        for (int i = 0; i < k; i++) reslot(members.get(i), slotOf[i]);
    }

    /** A member of a unit-led formation. */
    public static boolean isUnitFollower(PmcUnitEntity pmc) {
        IFormationMember m = member(pmc);
        return m.sewv$getFormationGroup() != 0L && m.sewv$getFormationLeader() != null
                && FormationAnchorMode.byId(m.sewv$getFormationAnchorMode()) == FormationAnchorMode.UNIT;
    }

    /** The order that keeps the unit on its slot: following (the slot is laid around the leader
     *  or owner), or moving to a frozen anchor; null outside a formation. */
    @Nullable
    public static OrderType formationOrderOf(PmcUnitEntity pmc) {
        FormationAnchorMode mode = anchorModeOf(pmc);
        if (mode == null) return null;
        return mode == FormationAnchorMode.POSITION && member(pmc).sewv$getFormationAnchorPos() != null
                ? OrderType.MOVE_TO_POSITION : OrderType.FOLLOW_COMMANDER;
    }

    @Nullable
    public static FormationComposition.Kind kindForUnit(PmcUnitEntity pmc) {
        Layout layout = layoutFor(pmc);
        return layout == null ? null : layout.kind();
    }

    public static void setLeader(PmcUnitEntity pmc, UUID leader) {
        IFormationMember m = member(pmc);
        m.sewv$setFormation(m.sewv$getFormationGroup(), leader, m.sewv$getFormationAnchorMode(),
                m.sewv$getFormationAnchorPos(), m.sewv$getFormationDirection());
    }

    /** Centre of the unit's slot, or null outside a formation or without an anchor. */
    @Nullable
    public static Vec3 formationSlotCenter(PmcUnitEntity pmc, Vec3 ownerPos) {
        Layout layout = layoutFor(pmc);
        Vec3 anchor = layout == null ? null : resolveAnchor(pmc, ownerPos);
        int slot = pmc.getFormationIndex();
        if (anchor == null || slot < 0) return null;
        int count = Math.max(slot + 1, FormationReform.members(member(pmc).sewv$getFormationGroup()).size());
        return FormationGeometry.slot(frame(pmc, anchor), layout.spec(), slot, count);
    }

    /** The block of the unit's slot: on water for ships, on drivable ground otherwise. */
    @Nullable
    public static BlockPos formationSlotPos(Level level, PmcUnitEntity pmc, Vec3 ownerPos) {
        Vec3 c = formationSlotCenter(pmc, ownerPos);
        if (c == null) return null;
        boolean water = pmc.m_20201_() instanceof VehicleEntity hull && HullFacts.isShipHull(hull);
        return GroundSnap.snap(level, c, c.f_82480_, water);
    }

    /** Frame on the anchor facing the unit's heading (+z without one). */
    private static FormationFrame frame(@Nullable PmcUnitEntity pmc, Vec3 anchor) {
        Vec3 f = pmc == null ? null : forwardOf(pmc);
        return FormationFrame.facing(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                f == null ? 0.0 : f.f_82479_, f == null ? 1.0 : f.f_82481_);
    }
}
