package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IFormationMember;
import com.ralreza.tacz_sewv.bridge.IPmcDowned;
import com.ralreza.tacz_sewv.debug.SewvDiag;
import com.ralreza.tacz_sewv.entity.unit.PmcCommanderEntity;
import com.ralreza.tacz_sewv.order.OrderFailure;
import com.ralreza.tacz_sewv.order.OrderReport;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Unit-led formations: electing a leader, routing orders through it to its followers, and
 * handing the lead over when the leader is downed or released.
 */
public final class FormationSubjects {
    private FormationSubjects() {}

    /** Message key: a unit-led formation needs at least two holders to elect a leader. */
    public static final String MSG_TOO_FEW = "message.tacz_sewv.formation.too_few_for_leader";

    /** Follower → resolved leader; only a cache, every hit is revalidated against the follower's ledger. */
    private static final java.util.Map<PmcUnitEntity, java.lang.ref.WeakReference<PmcUnitEntity>> LEADER_CACHE
            = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** Snapshot of a lost leader's order, kept per group until a successor is settled. */
    private record LostLeader(OrderType order, @Nullable Vec3 moveTo, int attackTargetId) {}
    /**
     * Keyed by group id. Entries leave through settleLeader, dissolve, forgetGroup or reset.
     */
    private static final java.util.Map<Long, LostLeader> LOST = new java.util.HashMap<>();

    /** Groups whose leader claim is dropped the next time {@link #roleOf} reads it. */
    private static final java.util.Set<Long> ORPHANED = new java.util.HashSet<>();

    /** Last order applied per leader entity id, stamped with the game time: the identical order
        arriving again in the same tick is ignored. */
    private static final Map<Integer, String> LAST_APPLIED = new HashMap<>();

    /** What {@link #assignLed} produced: the elected leader and how many followers were placed. */
    public record Led(PmcUnitEntity leader, int formed) {}

    /** Form a unit-led formation: elect a leader among the holders and place the rest around it.
        Returns null (and tells the player) when fewer than two holders are selected. */
    @Nullable
    public static Led assignLed(ServerPlayer player, List<PmcUnitEntity> units,
            FormationShape shape, Direction axis, float axisYaw, int rowSize, float spacing, float ranksY,
            FormationComposition.Kind kind) {
        List<PmcUnitEntity> electorate = holdersOf(units);
        // With fewer than two holders nothing is changed; the units keep their previous
        // formations.
        if (electorate.size() < 2) {
            player.m_5661_(Component.m_237115_(MSG_TOO_FEW).m_130940_(net.minecraft.ChatFormatting.GRAY), true);
            return null;
        }
        PmcUnitEntity leader = elect(electorate, units, player.m_217043_().m_188502_());
        // Release every selected unit from its previous formation before the leader claims the new group.
        for (PmcUnitEntity pmc : units) release(pmc);
        Entity hull = leader.m_20202_();
        List<PmcUnitEntity> ranks = new ArrayList<>(units.size());
        for (PmcUnitEntity pmc : units) {
            if (pmc == leader) continue;
            // Riders sharing the leader's vehicle get no formation slot; they move with the
            // vehicle.
            if (hull instanceof VehicleEntity && pmc.m_20202_() == hull) continue; // rides in the leader's vehicle
            ranks.add(pmc);
        }
        long group = VehicleFormation.nextGroup(player);
        makeLeader(leader, group);
        // The new leader starts on HOLD_POSITION, and its formation index is pinned to 0.
        applySemOrder(leader, OrderType.HOLD_POSITION, null, -1);
        int formed = VehicleFormation.assignAroundLeader(ranks, shape, axis, axisYaw, rowSize, spacing, ranksY, kind,
                leader.m_20201_().m_20182_(), leader.m_20148_(), group);
        SewvDiag.command("unit-led formation {}: leader {} ({}), {} followers", group, leader.m_19879_(),
                leader instanceof PmcCommanderEntity ? "commander" : "elected", ranks.size());
        return new Led(leader, formed);
    }

    /** Picks the leader among the holders, sorted by entity id; commanders (or drivers carrying one) are preferred. */
    static PmcUnitEntity elect(List<PmcUnitEntity> holders, List<PmcUnitEntity> selection, int rng) {
        List<PmcUnitEntity> sorted = new ArrayList<>(holders);
        // Sorting by entity id makes the result independent of the selection order for a given rng
        // value.
        sorted.sort(Comparator.comparingInt(Entity::m_19879_));
        boolean[] commander = new boolean[sorted.size()];
        for (int i = 0; i < sorted.size(); i++) {
            PmcUnitEntity h = sorted.get(i);
            commander[i] = h instanceof PmcCommanderEntity || ridingCommander(h, selection);
        }
        // commander[i] describes sorted.get(i); the policy picks an index into that same order.
        return sorted.get(FormationOrderPolicy.electIndex(commander, rng));
    }

    /** A vehicle driver counts as a commander when a selected commander rides in the same vehicle. */
    private static boolean ridingCommander(PmcUnitEntity driver, List<PmcUnitEntity> selection) {
        Entity hull = driver.m_20202_();
        if (!(hull instanceof VehicleEntity) || hull.m_146895_() != driver) return false;
        for (PmcUnitEntity pmc : selection) {
            if (pmc == driver || !(pmc instanceof PmcCommanderEntity)) continue;
            if (pmc.m_20202_() == hull) return true;
        }
        return false;
    }

    /** Holders = units on foot and vehicle drivers; other vehicle passengers are left out. */
    private static List<PmcUnitEntity> holdersOf(List<PmcUnitEntity> units) {
        List<PmcUnitEntity> out = new ArrayList<>(units.size());
        for (PmcUnitEntity pmc : units) {
            Entity hull = pmc.m_20202_();
            // A passenger who is not the vehicle's first passenger neither votes nor can be
            // elected.
            if (hull instanceof VehicleEntity && hull.m_146895_() != pmc) continue;
            out.add(pmc);
        }
        return out;
    }

    private static void makeLeader(PmcUnitEntity leader, long group) {
        // The leader leaves any formation it was following before it leads the group.
        VehicleFormation.clear(leader);
        ((IFormationMember) leader).sewv$setFormationLeads(group);
        // Without this, a mark left by forgetGroup would strip the newly made leader on its first
        // roleOf.
        ORPHANED.remove(group);   // a new leader lifts a pending orphan mark on the group
        pinLeaderIndex(leader);
    }

    /** A leader always holds formation index 0. */
    private static void pinLeaderIndex(PmcUnitEntity leader) {
        // A leader always holds index 0; the write happens only when the index differs.
        if (leader.getFormationIndex() != 0) leader.setFormationIndex(0);
    }

    /** The unit's role in formations; an orphaned leader claim is dropped here. */
    public static FormationOrderPolicy.Role roleOf(PmcUnitEntity pmc) {
        IFormationMember m = (IFormationMember) pmc;
        long leads = m.sewv$getFormationLeads();
        if (leads != 0L) {
            // Removing the mark consumes it. Only the first read of a leader of an orphaned group
            // loses its claim and falls through to the follower checks; later reads see no mark.
            if (!ORPHANED.remove(leads)) return FormationOrderPolicy.Role.LEADER;
            m.sewv$setFormationLeads(0L);
        }
        FormationAnchorMode mode = VehicleFormation.anchorModeOf(pmc);
        if (mode == null) return FormationOrderPolicy.Role.NONE;
        return mode == FormationAnchorMode.UNIT
                ? FormationOrderPolicy.Role.FOLLOWER
                : FormationOrderPolicy.Role.PLAYER_MEMBER;
    }

    /**
     * Decides which formation actor takes a commanded order. Returns true when the order was handled
     * here (passed on to the leader, or reported as failed) and must not be applied to the unit itself.
     * {@code viaSemPacket} marks orders that arrived through the SEM packet path.
     */
    public static boolean routeOrder(ServerPlayer sender, PmcUnitEntity pmc, OrderType order,
                                     @Nullable Vec3 sharedTarget, int teamId,
                                     boolean viaSemPacket) {
        FormationOrderPolicy.Role role = roleOf(pmc);
        switch (FormationOrderPolicy.decide(role, order)) {
            case APPLY: return false;
            case CLEAR: VehicleFormation.clear(pmc); return false;
            case CARRY:
                if (role == FormationOrderPolicy.Role.LEADER) {
                    leaderTakes(pmc, ((IFormationMember) pmc).sewv$getFormationLeads(), order, sharedTarget, teamId);
                    return true;
                }
                // Outside the SEM packet path a non-leader member applies the order without arming
                // the carry.
                if (viaSemPacket) carryPlayerFormation(pmc, order, sharedTarget);
                return false;
            default:
                OrderStandDown.clearForNewOrder(pmc, "FormationSubjects.route");
                rejoin(pmc, true);
                // rejoin may have taken the unit out of its formation. It then applies the order
                // itself like any free unit.
                if (!VehicleFormation.isUnitFollower(pmc)) return false;
                PmcUnitEntity leader = leaderOf(pmc);
                // The follower's order is swallowed even though no leader carries it; the player
                // gets a failure report instead.
                if (leader == null) {
                    OrderReport.fail(sender, OrderFailure.LEADER_UNREACHABLE, pmc);
                    return true;
                }
                leaderTakes(leader, ((IFormationMember) pmc).sewv$getFormationGroup(), order, sharedTarget, teamId);
                return true;
        }
    }

    /** Arms the formation carry; a move order on a position-anchored formation freezes its anchor at the target. */
    private static void carryPlayerFormation(PmcUnitEntity pmc, OrderType order, @Nullable Vec3 sharedTarget) {
        IFormationMember m = (IFormationMember) pmc;
        m.sewv$armFormationCarry();
        if (order == OrderType.MOVE_TO_POSITION
                && FormationAnchorMode.byId(m.sewv$getFormationAnchorMode()) == FormationAnchorMode.POSITION
                && sharedTarget != null && !sharedTarget.equals(Vec3.f_82478_)) {
            VehicleFormation.freezeAnchor(pmc, sharedTarget);
        }
    }

    /** The leader applies the order, then passes hold-fire and heading on to its followers. */
    private static void leaderTakes(PmcUnitEntity leader, long group, OrderType order,
                                    @Nullable Vec3 target, int teamId) {
        // Same order, same target, same tick: already applied.
        String stamp = leader.m_9236_().m_46467_() + ":" + order + ":" + target + ":" + teamId;
        // Map.put returns the previous stamp, so the check and the update are one step. A second
        // identical call in the same game tick returns before the leader or its followers are
        // touched. Any change of tick, order, target or teamId produces a new stamp and passes.
        if (stamp.equals(LAST_APPLIED.put(leader.m_19879_(), stamp))) return;
        applySemOrder(leader, order, target, teamId);
        // Group 0 means the unit leads nothing: only the leader itself takes the order.
        if (group == 0) return;
        // A null result leaves each follower's hold-fire flag as it was.
        Boolean holdFire = FormationOrderPolicy.followerHoldFire(order);
        List<PmcUnitEntity> followers = followersOf(leader.m_9236_(), group);
        if (holdFire != null) {
            for (PmcUnitEntity f : followers) {
                ((IFormationMember) f).sewv$setFormationHoldFire(holdFire);
                if (holdFire) { f.m_6710_(null); f.setAttackTargetId(-1); }
            }
        }
        if (FormationOrderPolicy.reheads(order) && target != null && !target.equals(Vec3.f_82478_)) {
            // Turn the followers to face from the leader toward the target.
            Vec3 floor = leader.m_20201_().m_20182_();
            float bearing = FormationOrderPolicy.bearingYaw(floor.f_82479_, floor.f_82481_,
                    target.f_82479_, target.f_82481_);
            // A non-finite bearing is never written into follower headings; the followers keep
            // their old facing.
            if (Float.isFinite(bearing)) rehead(followers, bearing, floor);
        }
    }

    /** Applies an order to a unit the way a direct SEM order would. */
    static void applySemOrder(PmcUnitEntity pmc, OrderType order,
                              @Nullable Vec3 target, int teamId) {
        OrderStandDown.clearForNewOrder(pmc, "FormationSubjects.leader");
        switch (order) {
            case ATTACK_THAT_TARGET -> pmc.setAttackTargetId(teamId);
            // A move order without a target keeps the previous move target but still sets the
            // order.
            case MOVE_TO_POSITION -> { if (target != null) pmc.setMoveToTarget(target); }
            case FREE_FIRE -> pmc.setAttackTargetId(-1);
            case CEASE_FIRE -> { pmc.m_6710_(null); pmc.setAttackTargetId(-1); pmc.m_6703_(null); }
            default -> {}
        }
        pmc.releaseMovementLock();
        pinLeaderIndex(pmc);
        pmc.resetCommanderGoalCooldown();
        pmc.setOrder(order);
        // Vehicle drivers play the crew radio line for the dispatched order.
        if (pmc.m_20202_() instanceof com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity hull
                && hull.m_146895_() == pmc) {
            com.ralreza.tacz_sewv.crew.CrewRadio.play(hull, com.ralreza.tacz_sewv.crew.CrewRadio.Line.ORDER_DISPATCH);
        }
    }

    /** Sets a new heading on every follower and rematches their slots around the anchor. */
    private static void rehead(List<PmcUnitEntity> followers, float newFace, Vec3 anchor) {
        if (followers.isEmpty()) return;
        for (PmcUnitEntity f : followers) VehicleFormation.setHeading(f, newFace);
        VehicleFormation.rematch(followers, anchor);
    }

    /** The follower's current leader, or null when it has none or the leader no longer leads its group. */
    @Nullable
    public static PmcUnitEntity leaderOf(PmcUnitEntity follower) {
        IFormationMember m = (IFormationMember) follower;
        return leaderOf(follower, m.sewv$getFormationLeader(), m.sewv$getFormationGroup());
    }

    @Nullable
    private static PmcUnitEntity leaderOf(PmcUnitEntity follower, @Nullable java.util.UUID leaderUuid, long group) {
        if (leaderUuid == null || !(follower.m_9236_() instanceof net.minecraft.server.level.ServerLevel server)) return null;
        java.lang.ref.WeakReference<PmcUnitEntity> cached = LEADER_CACHE.get(follower);
        PmcUnitEntity l = cached == null ? null : cached.get();
        // A cached leader is used only after the same checks a fresh lookup must pass.
        if (l != null && leads(l, leaderUuid, group, server)) return l;
        if (server.m_8791_(leaderUuid) instanceof PmcUnitEntity found && leads(found, leaderUuid, group, server)) {
            LEADER_CACHE.put(follower, new java.lang.ref.WeakReference<>(found));
            return found;
        }
        // A stale entry is dropped so the next call does a full lookup again.
        LEADER_CACHE.remove(follower);
        return null;
    }

    private static boolean leads(PmcUnitEntity pmc, java.util.UUID uuid, long group, net.minecraft.world.level.Level level) {
        // A leader that now leads a different group is rejected, even when its UUID matches.
        return pmc.m_6084_() && !pmc.m_213877_() && pmc.m_9236_() == level
                && pmc.m_20148_().equals(uuid) && ((IFormationMember) pmc).sewv$getFormationLeads() == group;
    }

    /** Position of the follower's leader (of its root vehicle, if mounted), or null when it has no leader. */
    @Nullable
    static Vec3 leaderAnchor(PmcUnitEntity follower, @Nullable java.util.UUID leaderUuid) {
        PmcUnitEntity leader = leaderOf(follower, leaderUuid, ((IFormationMember) follower).sewv$getFormationGroup());
        return leader == null ? null : leader.m_20201_().m_20182_();
    }

    /** Live members of the group, looked up through the group's member index. */
    private static List<PmcUnitEntity> followersOf(net.minecraft.world.level.Level level, long group) {
        List<PmcUnitEntity> out = new ArrayList<>();
        for (int id : FormationReform.members(group)) {
            // Ids from the index that no longer resolve to a unit in this level are skipped.
            if (!(level.m_6815_(id) instanceof PmcUnitEntity pmc)) continue;
            // The index may be stale: check the entity still belongs to this group.
            if (pmc.m_6084_() && ((IFormationMember) pmc).sewv$getFormationGroup() == group) out.add(pmc);
        }
        return out;
    }

    /** Restores a fire order; a leader passes it on to its followers as well. */
    public static void resumeFire(PmcUnitEntity pmc, OrderType order) {
        long leads = ((IFormationMember) pmc).sewv$getFormationLeads();
        // Through leaderTakes, a leader's resume is subject to the same-tick duplicate check.
        if (leads != 0) { leaderTakes(pmc, leads, order, null, -1); return; }
        pmc.setOrder(order);
        if (pmc.m_20202_() instanceof VehicleEntity hull && hull.m_146895_() == pmc) {
            com.ralreza.tacz_sewv.crew.CrewRadio.play(hull, com.ralreza.tacz_sewv.crew.CrewRadio.Line.ORDER_DISPATCH);
        }
    }

    /** True when the unit is under cease fire, by its own order or by its formation's hold-fire. */
    public static boolean ceaseFire(PmcUnitEntity pmc) {
        return pmc.getOrder() == OrderType.CEASE_FIRE
                || ((IFormationMember) pmc).sewv$getFormationHoldFire();
    }

    static void rejoin(PmcUnitEntity pmc) {
        rejoin(pmc, false);
    }

    /** Puts a unit follower back on its formation's order. Without {@code force} only a unit on
        FREE_FIRE is switched; downed units and units with a standing task are left alone. */
    static void rejoin(PmcUnitEntity pmc, boolean force) {
        IFormationMember m = (IFormationMember) pmc;
        if (!VehicleFormation.isUnitFollower(pmc) || !(pmc.m_9236_() instanceof net.minecraft.server.level.ServerLevel server)) return;
        java.util.UUID leaderUuid = m.sewv$getFormationLeader();
        // Only a live leader that leads elsewhere ends membership. A missing or dead leader keeps
        // the follower on its formation order, awaiting reform.
        if (leaderOf(pmc) == null && leaderUuid != null
                && !LOST.containsKey(m.sewv$getFormationGroup())
                && server.m_8791_(leaderUuid) instanceof PmcUnitEntity gone && gone.m_6084_()) {
            // The leader is alive but no longer leads this group: leave the formation.
            VehicleFormation.clear(pmc);
            pmc.setOrder(OrderType.FREE_FIRE);
            return;
        }
        OrderType want = VehicleFormation.formationOrderOf(pmc);
        if (want == null || pmc.getOrder() == want) return;
        // Checks run in this order: matching order, non-forced non-FREE_FIRE, downed, standing
        // task. Any of them leaves the order unchanged.
        if (!force && pmc.getOrder() != OrderType.FREE_FIRE) return;
        if (pmc instanceof IPmcDowned d && d.sewv$isDowned()) return;
        if (OrderStandDown.hasStandingTask(pmc)) return;
        pmc.releaseMovementLock();
        pmc.resetCommanderGoalCooldown();
        pmc.setOrder(want);
    }

    /** Takes the unit out of its formation; a leader's group is dissolved with it. */
    public static void release(PmcUnitEntity pmc) {
        IFormationMember m = (IFormationMember) pmc;
        long leads = m.sewv$getFormationLeads();
        // The claim is cleared before the group is dissolved, so this unit is never treated as the
        // group's leader again.
        if (leads != 0) {
            m.sewv$setFormationLeads(0L);
            dissolve(pmc.m_9236_(), leads);
        }
        VehicleFormation.clear(pmc);
    }

    /** Frees every follower of the group to FREE_FIRE and stops those on foot. */
    private static void dissolve(net.minecraft.world.level.Level level, long group) {
        for (PmcUnitEntity f : followersOf(level, group)) {
            VehicleFormation.clear(f);
            f.setOrder(OrderType.FREE_FIRE);
            if (f.m_20202_() == null) f.m_21573_().m_26573_();
        }
        // Dropping the kept order stops a later settleLeader from passing it to a successor of a
        // group that no longer exists.
        LOST.remove(group);
    }

    /** A downed leader gives up its group: its order is kept for the successor and the group is marked for reform. */
    public static void onDowned(PmcUnitEntity pmc) {
        IFormationMember m = (IFormationMember) pmc;
        long leads = m.sewv$getFormationLeads();
        if (leads != 0L) {
            // The snapshot must be taken while the leader still holds its order and targets,
            // before the claim is cleared.
            noteLeaderLost(leads, pmc);
            m.sewv$setFormationLeads(0L);
            FormationReform.markDirty(leads);
        }
        VehicleFormation.clear(pmc);
    }

    static void noteLeaderLost(long group, PmcUnitEntity leader) {
        LOST.put(group, snapshot(leader));
    }

    private static LostLeader snapshot(PmcUnitEntity leader) {
        return new LostLeader(leader.getOrder(), leader.getMoveToTarget(), leader.getAttackTargetId());
    }

    /**
     * Clears all static formation state at once; claims stored on the entities are left as they
     * are.
     */
    static void reset() {
        LEADER_CACHE.clear();
        LOST.clear();
        ORPHANED.clear();
        LAST_APPLIED.clear();
    }

    /** Drops the group's kept order; its leader claim is dropped on the next {@link #roleOf}. */
    static void forgetGroup(long group) {
        LOST.remove(group);
        // The claim is dropped lazily, at the leader's next roleOf, rather than here.
        ORPHANED.add(group);
    }

    /**
     * Settles the group's leader. Without a lost leader, the current one is kept as long as it fits the
     * formation's kind; otherwise a successor is elected from the holders, takes over the lost order and
     * becomes the survivors' leader. With no holders left, the survivors are released and null returned.
     */
    @Nullable
    static PmcUnitEntity settleLeader(long group, List<PmcUnitEntity> survivors, List<PmcUnitEntity> holders,
            List<PmcUnitEntity> riders) {
        // Survivors must not be empty; get(0) throws on an empty list.
        PmcUnitEntity any = survivors.get(0);
        // The snapshot is consumed here, so a lost order is handed to at most one successor.
        LostLeader lost = LOST.remove(group);
        if (lost == null) {
            PmcUnitEntity leader = leaderOf(any);
            if (leader == null) return null;
            FormationComposition.Kind want = VehicleFormation.kindForUnit(any);
            // With no kind recorded for the formation, the current leader is kept whatever it
            // classifies as.
            if (want == null || FormationComposition.classify(leader) == want) return leader;
            // The leader no longer fits the formation's kind: hand its order over to a successor.
            lost = snapshot(leader);
            ((IFormationMember) leader).sewv$setFormationLeads(0L);
        }
        // The caller's survivor and rider lists are emptied here, so the caller sees no one left
        // to place.
        if (holders.isEmpty()) {
            for (PmcUnitEntity pmc : survivors) {
                VehicleFormation.clear(pmc);
                pmc.setOrder(OrderType.FREE_FIRE);
            }
            survivors.clear();
            riders.clear();
            return null;
        }
        // Survivors serve as the selection, so a driver counts as a commander only if a surviving
        // commander rides with it.
        PmcUnitEntity next = elect(holders, survivors, any.m_217043_().m_188502_());
        // Removing the successor from both lists keeps it from being made its own follower below.
        holders.remove(next);
        survivors.remove(next);
        Entity hull = next.m_20202_();
        if (hull instanceof VehicleEntity) {
            // Riders in the new leader's vehicle travel with it and leave the formation.
            for (PmcUnitEntity rider : new ArrayList<>(riders)) {
                if (rider.m_20202_() != hull) continue;
                riders.remove(rider);
                survivors.remove(rider);
                VehicleFormation.clear(rider);
            }
        }
        makeLeader(next, group);
        // A snapshot without an order falls back to HOLD_POSITION, the order a freshly formed
        // leader gets.
        OrderType order = lost.order() == null ? OrderType.HOLD_POSITION : lost.order();
        applySemOrder(next, order, lost.moveTo(), lost.attackTargetId());
        // Survivors are re-pointed by UUID. Until then, leaderOf for them fails the old leader's
        // leads check.
        for (PmcUnitEntity pmc : survivors) VehicleFormation.setLeader(pmc, next.m_20148_());
        SewvDiag.command("unit-led formation {}: leader succeeded by {} ({} survivors)", group, next.m_19879_(),
                survivors.size());
        return next;
    }
}
