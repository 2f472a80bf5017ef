/*
 * Spreads helicopters that follow the same commander onto a ring around that commander so that
 * they do not all head for one point. A cached Table for each owner maps hull ids to ring slots.
 * adjust reads this table through table, which rebuilds it at most once per REFRESH_TICKS and
 * removes tables left unused past STALE_TICKS. The static state is shared by every caller and is
 * emptied by clear.
 */
package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.formation.SlotMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

public final class HeliFollowSlots {
    private static final double SCAN_RADIUS = 160.0;
    private static final double SCAN_HEIGHT = 128.0;
    private static final long REFRESH_TICKS = 20L;
    /**
     * A table untouched for longer than this is removed, but only while some table is being
     * rebuilt.
     */
    private static final long STALE_TICKS = 600L;
    static final double NEIGHBOUR_CLEARANCE = 10.0;

    private static final Map<UUID, Table> TABLES = new HashMap<>();

    private HeliFollowSlots() {}

    private static final class Table {
        /**
         * Long.MIN_VALUE marks a table that has never been built, so its first use always triggers
         * a rebuild.
         */
        long computedAt = Long.MIN_VALUE;
        long usedAt;
        /**
         * Keys are hull m_19879_ ids and values are slots 0..count-1. The map stays empty when
         * count is below 2.
         */
        final Map<Integer, Integer> slotOf = new HashMap<>();
        int count;
        double separation;
    }

    // Radius of a regular n-gon whose neighbouring vertices are `separation` apart.
    public static double ringRadius(int n, double separation) {
        // Two hulls give separation/2, because sin(pi/2) is 1.
        if (n < 2) {
            return 0.0;
        }
        return separation / (2.0 * Math.sin(Math.PI / n));
    }

    /**
     * Worked example: with n=4 and separation 10, r is about 7.07. Slot 0 gives {0, -7.07} and
     * slot 1 gives {7.07, 0}.
     */
    public static double[] offset(int slot, int n, double separation) {
        double r = ringRadius(n, separation);
        if (r == 0.0) {
            return new double[] {0.0, 0.0};
        }
        double a = slot * (2.0 * Math.PI / n);
        return new double[] {Math.sin(a) * r, -Math.cos(a) * r};
    }

    /**
     * Returns dest unchanged unless the pmc follows its commander with no forward unit, the owner
     * is present and dest equals commander.m_20183_(). Only then does it swap dest for the hull's
     * ring point, with commander.m_20186_() as the height.
     */
    public static BlockPos adjust(PmcUnitEntity pmc, VehicleEntity hull, BlockPos dest) {
        if (pmc.getOrder() != OrderType.FOLLOW_COMMANDER) {
            return dest;
        }
        if (VehicleFormation.forwardOf(pmc) != null) {
            return dest;
        }
        if (!(pmc.m_9236_() instanceof ServerLevel level)) {
            return dest;
        }
        UUID owner = pmc.getOwnerUUID();
        if (owner == null) {
            return dest;
        }
        Player commander = level.m_46003_(owner);
        if (commander == null || !dest.equals(commander.m_20183_())) {
            return dest;
        }
        Table t = table(level, owner, commander);
        Integer slot = t.slotOf.get(hull.m_19879_());
        // A hull with no slot was not counted at the last rebuild. A lone follower keeps the
        // commander's point.
        if (slot == null || t.count < 2) {
            return dest;
        }
        double[] o = offset(slot, t.count, t.separation);
        return BlockPos.m_274561_(commander.m_20185_() + o[0], commander.m_20186_(), commander.m_20189_() + o[1]);
    }

    private static Table table(ServerLevel level, UUID owner, Player commander) {
        long now = level.m_46467_();
        Table t = TABLES.computeIfAbsent(owner, key -> new Table());
        // usedAt is stamped even on cached reads, so a table still in use survives prune.
        t.usedAt = now;
        if (t.computedAt != Long.MIN_VALUE && now - t.computedAt < REFRESH_TICKS) {
            return t;
        }
        t.computedAt = now;
        rebuild(level, owner, commander, t);
        prune(now);
        return t;
    }

    private static void rebuild(ServerLevel level, UUID owner, Player commander, Table t) {
        AABB box = commander.m_20191_().m_82377_(SCAN_RADIUS, SCAN_HEIGHT, SCAN_RADIUS);
        List<VehicleEntity> hulls = new ArrayList<>(level.m_6443_(VehicleEntity.class, box,
                hull -> isFollower(hull, owner)));
        // Sorting by id gives each hull a stable index i, which is also its initial target slot.
        hulls.sort((first, second) -> Integer.compare(first.m_19879_(), second.m_19879_()));
        int n = hulls.size();

        double widest = 0.0;
        for (VehicleEntity v : hulls) {
            widest = Math.max(widest, v.m_20205_());
        }
        // Worked example: a widest hull of 3.0 gives a separation of 13.0.
        double separation = widest + NEIGHBOUR_CLEARANCE;

        // prev is copied before the clear so the old slots can still serve as hints.
        Map<Integer, Integer> prev = new HashMap<>(t.slotOf);
        t.slotOf.clear();
        t.count = n;
        t.separation = separation;
        if (n < 2) {
            return;
        }

        double[] mx = new double[n];
        double[] mz = new double[n];
        double[] sx = new double[n];
        double[] sz = new double[n];
        int[] prevSlot = new int[n];
        for (int i = 0; i < n; i++) {
            VehicleEntity v = hulls.get(i);
            mx[i] = v.m_20185_();
            mz[i] = v.m_20189_();
            double[] o = offset(i, n, separation);
            sx[i] = commander.m_20185_() + o[0];
            sz[i] = commander.m_20189_() + o[1];
            // Previous slots are only kept as hints while the group size is unchanged.
            Integer prevSlotId = prev.get(v.m_19879_());
            prevSlot[i] = (prevSlotId != null && prevSlotId < n && prev.size() == n) ? prevSlotId : -1;
        }

        // Passes hull positions, ring targets, hints and the squared separation. The result holds
        // one slot per hull, in list order.
        int[] slotOf = SlotMatcher.match(mx, mz, sx, sz, prevSlot, separation * separation);
        for (int i = 0; i < n; i++) {
            t.slotOf.put(hulls.get(i).m_19879_(), slotOf[i]);
        }
    }

    /**
     * Uses the same owner, order and forward-unit checks as adjust, plus checks on the hull's
     * state.
     */
    private static boolean isFollower(VehicleEntity v, UUID owner) {
        if (v.isWreck() || !v.m_6084_() || !HullFacts.isHelicopterHull(v)) {
            return false;
        }
        if (!(v.m_146895_() instanceof PmcUnitEntity pilot)) {
            return false;
        }
        return owner.equals(pilot.getOwnerUUID())
                && pilot.getOrder() == OrderType.FOLLOW_COMMANDER
                && VehicleFormation.forwardOf(pilot) == null;
    }

    private static void prune(long now) {
        Iterator<Table> it = TABLES.values().iterator();
        while (it.hasNext()) {
            if (now - it.next().usedAt > STALE_TICKS) {
                it.remove();
            }
        }
    }

    /**
     * The next adjust for each owner rebuilds its table with no previous slots as hints.
     */
    public static void clear() {
        TABLES.clear();
    }

    @Nullable
    public static String describe(UUID owner, int hullId) {
        Table t = TABLES.get(owner);
        if (t == null) {
            return null;
        }
        Integer s = t.slotOf.get(hullId);
        return s == null ? null : s + "/" + t.count;
    }
}
