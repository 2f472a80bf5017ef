package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IFormationMember;
import com.ralreza.tacz_sewv.debug.SewvDiag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Keeps formation slots contiguous as members die, mount or change class,
 * and rejoins the members of unit-led groups on every pass.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class FormationReform {
    /** Ticks between reform passes. */
    private static final int INTERVAL_TICKS = 20;

    /** Group id to the units it walks with, fed by {@code track}. */
    private static final Map<Long, Set<Integer>> GROUPS = new HashMap<>();
    /** Groups whose roster changed since they were last reformed. */
    private static final Set<Long> DIRTY = new HashSet<>();
    /** Groups anchored on a unit leader: their members are rejoined every
     * pass. */
    private static final Set<Long> UNIT_GROUPS = new HashSet<>();

    /**
     * This is the server tick before which no pass may run.
     */
    private static int nextPass;

    private FormationReform() {}

    /** Called once per formation member when an order assembles it. */
    static void track(long group, PmcUnitEntity pmc, boolean unitAnchored) {
        // Group 0 means no formation and is never tracked.
        if (group == 0L) return;
        // Members are held by entity id, so find must search every level to resolve them.
        GROUPS.computeIfAbsent(group, g -> new HashSet<>()).add(pmc.m_19879_());
        if (unitAnchored) UNIT_GROUPS.add(group);
    }

    static List<Integer> members(long group) {
        Set<Integer> ids = GROUPS.get(group);
        // A copy is returned so callers can iterate while the roster changes.
        return ids == null ? java.util.List.of() : new ArrayList<>(ids);
    }

    /** Marks a formation whose roster changed under it, reformed at the
     * next pass. */
    static void markDirty(long group) {
        // Untracked groups are ignored, so DIRTY only ever holds tracked groups.
        if (group != 0L && GROUPS.containsKey(group)) DIRTY.add(group);
    }

    private static void forget(long group) {
        GROUPS.remove(group);
        if (UNIT_GROUPS.remove(group)) FormationSubjects.forgetGroup(group);
    }

    /** Drops a unit from its group and marks the group for reforming. */
    static void departed(long group, int unitId) {
        Set<Integer> ids = GROUPS.get(group);
        if (ids == null) return;
        ids.remove(unitId);
        DIRTY.add(group);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof PmcUnitEntity pmc)
                || pmc.m_9236_().f_46443_) return;
        long group = ((IFormationMember) pmc).sewv$getFormationGroup();
        if (group != 0L) departed(group, pmc.m_19879_());
        // A dead leader leaves the group it led without its leader.
        long leads = ((IFormationMember) pmc).sewv$getFormationLeads();
        // A dead leader dirties both the group it belonged to and the group it led.
        if (leads != 0L) {
            FormationSubjects.noteLeaderLost(leads, pmc);
            markDirty(leads);
        }
    }

    /** Mounting changes who holds a slot, so both the unit's own group and
     * the group it leads are reformed. */
    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        if (!(event.getEntityMounting() instanceof PmcUnitEntity pmc)
                || pmc.m_9236_().f_46443_) return;
        // Zero or untracked ids are ignored by markDirty.
        markDirty(((IFormationMember) pmc).sewv$getFormationGroup());
        markDirty(((IFormationMember) pmc).sewv$getFormationLeads());
    }

    /** Static state must not carry over from one server run to the next. */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) { reset(); }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        reset();
        // The order, claim and slot tables of the package are keyed by runtime entity ids, which
        // the next server in the same JVM hands out again.
        SuppressOrders.clearAll();
        SuppressiveFire.clearAll();
        CoverHoldOrders.clearAll();
        CoverHoldSearch.clearAll();
        HeliFollowSlots.clear();
    }

    private static void reset() {
        GROUPS.clear();
        DIRTY.clear();
        UNIT_GROUPS.clear();
        FormationSubjects.reset();
        nextPass = 0;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // This runs at most once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        // It returns before reading the clock when no group is dirty or unit-led.
        if (DIRTY.isEmpty() && UNIT_GROUPS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        int now = server.m_129921_();
        if (now < nextPass) return;
        // Passes are spaced INTERVAL_TICKS apart: a pass at tick 100 blocks the next until tick
        // 120.
        nextPass = now + INTERVAL_TICKS;

        // This iterates a copy because groups are removed from DIRTY inside the loop.
        for (Long group : new ArrayList<>(DIRTY)) {
            // A false result leaves the group dirty so it is retried on a later pass.
            if (reform(server, group)) DIRTY.remove(group);
        }
        // This iterates a copy so the loop is unaffected if the set changes during rejoin.
        for (Long group : new ArrayList<>(UNIT_GROUPS)) {
            for (int id : members(group)) {
                PmcUnitEntity pmc = find(server, id);
                if (pmc != null) FormationSubjects.rejoin(pmc);
            }
        }
    }

    /**
     * Renumbers the surviving slot holders onto contiguous slots, matched
     * against the group's anchor; riders take the slot of the hull they sit
     * in. Returns false when the group must be retried on a later pass.
     */
    private static boolean reform(MinecraftServer server, long group) {
        Set<Integer> ids = GROUPS.get(group);
        // An empty or unknown group is forgotten and counts as done.
        if (ids == null || ids.isEmpty()) {
            forget(group);
            return true;
        }
        List<PmcUnitEntity> all = new ArrayList<>();
        for (int id : new ArrayList<>(ids)) {
            PmcUnitEntity pmc = find(server, id);
            // Units that cannot be found, fail the entity check, now report another group, or have
            // no layout are dropped from the roster.
            if (pmc == null || !pmc.m_6084_()
                    || ((IFormationMember) pmc).sewv$getFormationGroup() != group
                    || VehicleFormation.layoutFor(pmc) == null) {
                ids.remove(id);
            } else {
                all.add(pmc);
            }
        }
        // Members whose class no longer matches the layout leave the formation.
        for (PmcUnitEntity pmc : new ArrayList<>(all)) {
            VehicleFormation.Layout layout = VehicleFormation.layoutFor(pmc);
            FormationComposition.Kind now = FormationComposition.classify(pmc);
            // A layout with no kind accepts any class; the earlier filter guarantees the layout is
            // non-null.
            if (layout.kind() != null && now != layout.kind()) {
                all.remove(pmc);
                ids.remove(pmc.m_19879_());
                VehicleFormation.clear(pmc);
            }
        }
        List<PmcUnitEntity> holders = new ArrayList<>();
        List<PmcUnitEntity> riders = new ArrayList<>();
        for (PmcUnitEntity pmc : all) {
            Entity hull = pmc.m_20202_();
            // A unit on a hull whose check returns someone else is a rider; otherwise it keeps a
            // slot of its own.
            if (hull instanceof VehicleEntity && hull.m_146895_() != pmc) riders.add(pmc);
            else holders.add(pmc);
        }
        // Unit-led groups settle their leader first and anchor on its position.
        Vec3 unitAnchor = null;
        if (UNIT_GROUPS.contains(group) && !all.isEmpty()) {
            PmcUnitEntity leader = FormationSubjects.settleLeader(group, all, holders, riders);
            if (leader == null) {
                // No leader yet: retry next pass unless nobody is left.
                if (all.isEmpty()) forget(group);
                // False keeps the group dirty until a leader exists; true only when settling left
                // nobody.
                return all.isEmpty();
            }
            unitAnchor = leader.m_20201_().m_20182_();
        }
        if (holders.isEmpty()) {
            // Nobody holds a slot, so there is nothing to renumber.
            if (all.isEmpty()) forget(group);
            return true;
        }
        // Stable order by entity id.
        holders.sort(java.util.Comparator.comparingInt(Entity::m_19879_));

        int k = holders.size();
        int[] prev = new int[k];
        boolean contiguous = true;
        boolean[] seen = new boolean[k];
        for (int i = 0; i < k; i++) {
            int slot = holders.get(i).getFormationIndex();
            // Slots at or past k are stored as -1; in-range slots, including negatives, are kept
            // as found. For example, k=3 with slots [0,2,5] gives prev [0,2,-1].
            prev[i] = slot < k ? slot : -1;
            // The roster is contiguous only when the slots are exactly 0 to k-1, each used once.
            if (slot < 0 || slot >= k || seen[slot]) contiguous = false;
            else seen[slot] = true;
        }
        if (contiguous) return true;

        // The layout and owner come from the lowest-id holder.
        PmcUnitEntity first = holders.get(0);
        VehicleFormation.Layout layout = VehicleFormation.layoutFor(first);
        Vec3 anchor = unitAnchor;
        if (anchor == null) {
            ServerPlayer owner = first.getOwnerUUID() == null ? null
                    : server.m_6846_().m_11259_(first.getOwnerUUID());
            // With the owner offline or no anchor, the group waits for a later pass.
            if (owner == null) return false;
            anchor = VehicleFormation.resolveAnchor(first, owner.m_20182_());
            if (anchor == null) return false;
        }
        // slotOf runs parallel to holders.
        int[] slotOf = VehicleFormation.match(layout, anchor, holders, prev);

        SewvDiag.command("player formation {} re-forms: {} holders, slots {} -> {}",
                group, k, java.util.Arrays.toString(prev), java.util.Arrays.toString(slotOf));

        Map<Entity, Integer> hullSlots = new HashMap<>();
        for (int i = 0; i < k; i++) {
            PmcUnitEntity pmc = holders.get(i);
            // Hull slots are recorded so riders below can follow them.
            if (pmc.m_20202_() instanceof VehicleEntity hull) hullSlots.put(hull, slotOf[i]);
            VehicleFormation.reslot(pmc, slotOf[i]);
        }
        // Riders follow the slot of the hull they sit in.
        for (PmcUnitEntity rider : riders) {
            Integer slot = hullSlots.get(rider.m_20202_());
            // A rider whose hull has no holder keeps its old slot.
            if (slot != null) VehicleFormation.reslot(rider, slot);
        }
        return true;
    }

    @Nullable
    static PmcUnitEntity find(MinecraftServer server, int id) {
        for (ServerLevel level : server.m_129785_()) {
            // The first level holding a PMC unit with this id wins.
            if (level.m_6815_(id) instanceof PmcUnitEntity pmc) return pmc;
        }
        return null;
    }
}
