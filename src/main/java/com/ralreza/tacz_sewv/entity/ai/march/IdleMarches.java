package com.ralreza.tacz_sewv.entity.ai.march;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.CrewFacts;
import com.ralreza.tacz_sewv.debug.SewvDiag;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.formation.DrivableGround;
import com.ralreza.tacz_sewv.entity.ai.formation.SlotMatcher;
import com.ralreza.tacz_sewv.entity.ai.support.InfantryOrders;
import com.ralreza.tacz_sewv.entity.ai.support.InfantrySquads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Forms long-range travel columns for vehicle groups that have been idle together for
 * {@link #holdTicks} ticks, and keeps the per-level idle clocks and stall backoff. Only RU/US
 * groups travel (see {@link #factionTravels}).
 */
public final class IdleMarches {

    /**
     * Both maps are keyed by level dimension, then by entity id. Idle clocks hold the tick an id
     * first joined its current hold.
     */
    private static final Map<ResourceKey<Level>, Map<Integer, Long>> IDLE_SINCE = new HashMap<>();
    private static final Map<ResourceKey<Level>, Map<Integer, Stall>> STALLS = new HashMap<>();

    /** The first stall holds this many idle holds. */
    static final int STALL_BACKOFF_MULT = 4;
    /** Longest stall backoff, in ticks. */
    static final int STALL_BACKOFF_CAP = 2400;
    /** Ticks after its backoff ends that a stall is forgotten. */
    static final int STALL_FORGET_TICKS = 2400;
    /** How many failed bearings a stall remembers. */
    private static final int MAX_FAILED_BEARINGS = 3;

    /** A refused or stalled march: no new one before {@code notBefore}. */
    record Stall(long notBefore, int count, double[] failedBearings) {
    }

    private IdleMarches() {
    }

    /** Drop every tracked hold clock and stall (server-stop cleanup). */
    public static void clear() {
        IDLE_SINCE.clear();
        STALLS.clear();
    }

    /** Backoff for the {@code count}-th stall in a row: doubles each time, up to the cap. */
    static long stallBackoff(int baseHold, int count) {
        // The long cast keeps the product from overflowing. Example with baseHold 150: count 1
        // gives 600, count 2 gives 1200, count 3 and later give the 2400 cap. The loop stops once
        // the cap is reached, so a large count cannot overflow.
        long b = baseHold * (long) STALL_BACKOFF_MULT;
        for (int i = 1; i < count && b < STALL_BACKOFF_CAP; i++) b *= 2;
        return Math.min(b, STALL_BACKOFF_CAP);
    }

    /** Record a stall for {@code ids} on {@code bearing} and restart their hold clocks. */
    public static void noteStall(ServerLevel level, int[] ids, double bearing, long now) {
        Map<Integer, Stall> stalls = STALLS.computeIfAbsent(level.m_46472_(), d -> new HashMap<>());
        for (int id : ids) {
            // An expired stall is forgotten here. A stall after a long quiet spell therefore
            // starts over at count 1 with no remembered bearings.
            Stall prev = live(stalls, id, now);
            int count = prev == null ? 1 : prev.count() + 1;
            double[] failed = prev == null ? new double[0] : prev.failedBearings();
            // The bearing list grows to MAX_FAILED_BEARINGS and then slides, with the newest last:
            // [a,b,c] plus d becomes [b,c,d].
            double[] next = Arrays.copyOf(failed, Math.min(failed.length + 1, MAX_FAILED_BEARINGS));
            if (failed.length >= MAX_FAILED_BEARINGS) {
                // Drop the oldest bearing.
                System.arraycopy(failed, 1, next, 0, MAX_FAILED_BEARINGS - 1);
            }
            next[next.length - 1] = bearing;
            // Each id's backoff uses its own holdTicks, so members of one group can end their
            // backoff on different ticks.
            stalls.put(id, new Stall(now + stallBackoff(holdTicks(id), count), count, next));
            // Removing the clock makes the id start a fresh hold at its next note().
            clocks(level).remove(id);
        }
    }

    /** The stall of {@code id}, or null once it has been forgotten. */
    @Nullable
    private static Stall live(Map<Integer, Stall> stalls, int id, long now) {
        Stall s = stalls.get(id);
        // Example: with notBefore 1000, the stall is kept through tick 3400 and dropped after it.
        if (s != null && now > s.notBefore() + STALL_FORGET_TICKS) {
            stalls.remove(id);
            return null;
        }
        return s;
    }

    @Nullable
    private static Stall stallOf(ServerLevel level, int id, long now) {
        Map<Integer, Stall> stalls = STALLS.get(level.m_46472_());
        return stalls == null ? null : live(stalls, id, now);
    }

    /** Register the group at {@code now}; keeps the earliest tick an index already held. */
    public static void note(ServerLevel level, int[] ids, long now) {
        Map<Integer, Long> since = clocks(level);
        for (int id : ids) since.putIfAbsent(id, now);
    }

    /** Drop hold clocks for indices no longer present in the level this tick. */
    public static void retain(ServerLevel level, Set<Integer> seen) {
        clocks(level).keySet().retainAll(seen);
    }

    /**
     * Has every index held the group since at least {@link #holdTicks(int)} ago, with no index
     * still inside a stall backoff?
     */
    public static boolean ready(ServerLevel level, int[] ids, long now) {
        // ids must be non-empty, because the hold length is taken from ids[0].
        Map<Integer, Long> since = clocks(level);
        long oldest = Long.MAX_VALUE;
        for (int id : ids) {
            Stall s = stallOf(level, id, now);
            // A single member still in backoff blocks the whole group.
            if (s != null && now < s.notBefore()) return false;
            // An id with no clock counts as starting now, so one unnoted member holds the group
            // back.
            oldest = Math.min(oldest, since.getOrDefault(id, now));
        }
        return now - oldest >= holdTicks(ids[0]);
    }

    /**
     * Backdate the hold clocks of {@code ids} so the next {@link #ready} poll passes at once
     * (stall backoff still applies).
     */
    public static void expire(ServerLevel level, int[] ids, long now) {
        Map<Integer, Long> since = clocks(level);
        // A million ticks back clears any configured hold. ready() still refuses while a stall
        // backoff runs.
        for (int id : ids) since.put(id, now - 1000000L); // well past any holdTicks
    }

    private static Map<Integer, Long> clocks(ServerLevel level) {
        return IDLE_SINCE.computeIfAbsent(level.m_46472_(), d -> new HashMap<>());
    }

    /**
     * The continuous-idle hold before a group forms a travel column: a deterministic draw across
     * the configured window from a golden-ratio multiplicative hash of the leader's entity id, so
     * groups do not all set out on the same tick.
     */
    static int holdTicks(int leader) {
        int min, max;
        try {
            min = SewvConfig.IDLE_HOLD_MIN_TICKS.get();
            max = SewvConfig.IDLE_HOLD_MAX_TICKS.get();
        } catch (Throwable t) {
            min = 100;
            max = 200;
        }
        // Math.max keeps the modulus at least 1 when max ≤ min, which gives a hold of exactly min.
        // The long multiply avoids int overflow, and floorMod keeps the offset non-negative for
        // any id. Example with the 100–200 fallback: leader 1 gives 2654435769 mod 100 = 69, so
        // the hold is 169 ticks.
        int span = Math.max(1, max - min);
        return min + (int) Math.floorMod(leader * 2654435769L, (long) span);
    }

    /** Do idle vehicles of this faction drive travel columns? Only RU and US do. */
    public static boolean factionTravels(CrewFacts.Faction faction) {
        return faction == CrewFacts.Faction.RU
            || faction == CrewFacts.Faction.US;
    }

    /** {@link #form(ServerLevel, List, CrewFacts.Faction, long, double)} with a chosen bearing. */
    @Nullable
    public static March form(ServerLevel level, List<AbstractUnit> drivers, CrewFacts.Faction faction,
                             long now) {
        // NaN makes the full form choose the heading itself.
        return form(level, drivers, faction, now, Double.NaN);
    }

    /**
     * Form a travel column for a held group and register it. Drivers whose vehicle is perched are
     * left out; returns null when none remain or there is no drivable ground ahead.
     *
     * @param drivers the idle drivers of the group
     * @param bearing the heading in radians, or NaN to choose one
     */
    @Nullable
    public static March form(ServerLevel level, List<AbstractUnit> drivers, CrewFacts.Faction faction,
                             long now, double bearing) {
        List<AbstractUnit> sorted = new ArrayList<>(drivers.size());
        for (AbstractUnit u : drivers) {
            if (u.m_20202_() instanceof VehicleEntity v
                && DrivableGround.perched(v)) continue; // perched vehicles stay put
            sorted.add(u);
        }
        if (sorted.isEmpty()) return null;
        sorted.sort(Comparator.comparingInt(Entity::m_19879_)); // stable order by entity id
        int n = sorted.size();
        // The leader is the lowest entity id. It seeds holdTicks, the seed angle and the stall
        // lookup.
        int leader = sorted.get(0).m_19879_();

        double cx = 0, cz = 0, widest = 0;
        for (AbstractUnit u : sorted) {
            cx += u.m_20202_().m_20185_();
            cz += u.m_20202_().m_20189_();
            widest = Math.max(widest, u.m_20202_().m_20205_());
        }
        cx /= n;
        cz /= n;

        // Heading: the given bearing, else away from the nearest hostile player, else an open
        // bearing from the leader's seed that avoids headings that stalled before.
        if (Double.isNaN(bearing)) {
            bearing = awayFromHostilePlayer(level, sorted.get(0), cx, cz);
        }
        if (Double.isNaN(bearing)) {
            Stall stall = stallOf(level, leader, now);
            bearing = RouteScout.openBearing(level, cx, cz, RouteScout.seedAngle(leader),
                stall == null ? new double[0] : stall.failedBearings());
        }
        double fx = Math.sin(bearing), fz = Math.cos(bearing);
        // Example: a widest value of 3 and the 6.5 default gap give spacing 9.5. With 3 drivers,
        // progress is 19, so the route origin sits 9.5 blocks behind the centroid.
        double spacing = widest + gap();
        double progress = (n - 1) * spacing; // the group starts straightened along the heading

        // The route starts behind the centroid so the column is centred on it.
        MarchRoute route = new MarchRoute(cx - fx * progress * 0.5, cz - fz * progress * 0.5, fx, fz);
        // Hard ceiling on how far the route may ever grow.
        double maxLength = progress + leadDistance();
        // Scouting first reaches 96 blocks past the column's own length, and maxLength caps any
        // later growth. The refusal below demands at least 24 blocks of road beyond the column.
        RouteScout.extend(level, route, bearing, progress + MarchRegistry.ROAD_AHEAD, maxLength);
        if (route.length() < progress + 24.0) {
            SewvDiag.command("march refused leader={} bearing={} road={} (no drivable ground ahead)",
                leader, deg(bearing), fmt(route.length()));
            return null;
        }

        double[] mx = new double[n], mz = new double[n], sx = new double[n], sz = new double[n];
        int[] prev = new int[n];
        Arrays.fill(prev, -1);
        for (int i = 0; i < n; i++) {
            mx[i] = sorted.get(i).m_20202_().m_20185_();
            mz[i] = sorted.get(i).m_20202_().m_20189_();
            double[] slot = MarchGeometry.column(route, progress, i, spacing);
            sx[i] = slot[0];
            sz[i] = slot[1];
        }
        // slotOf maps sorted index to column slot, so hulls[k] is the driver for column slot k,
        // which hullSlot(k) later targets.
        int[] slotOf = SlotMatcher.match(mx, mz, sx, sz, prev, 0);
        int[] hulls = new int[n];
        for (int i = 0; i < n; i++) hulls[slotOf[i]] = sorted.get(i).m_19879_();

        // Infantry is searched around the group centroid at the leader's height, not around each
        // vehicle.
        int[] squads = recruitSquads(level, faction, cx, sorted.get(0).m_20186_(), cz);
        March march = MarchRegistry.register(level, faction, March.Kind.IDLE_TRAVEL, hulls, squads,
            route, bearing, maxLength, spacing, MarchRegistry.pace(), progress, now);
        SewvDiag.command("march formed id={} kind={} faction={} hulls={} squadLeaders={} bearing={} spacing={} road={}",
            march.id(), march.kind(), faction, Arrays.toString(hulls), Arrays.toString(squads),
            deg(bearing), fmt(spacing), fmt(route.length()));
        return march;
    }

    /**
     * Recruit free infantry of the same faction within {@link #groupRadius} of the group, stamp
     * squads for the loose ones and return the squad leader ids, lowest first, to march beside
     * the column. Units still without a squad travel alone.
     */
    static int[] recruitSquads(ServerLevel level, CrewFacts.Faction faction, double cx, double cy, double cz) {
        double r = groupRadius();
        // The box spans ±16 blocks vertically. The filter then enforces a horizontal circle of
        // radius r.
        AABB box = new AABB(cx - r, cy - 16, cz - r, cx + r, cy + 16, cz + r);
        List<AbstractUnit> recruits = level.m_6443_(AbstractUnit.class, box, unit ->
            unit.m_6084_()
                && !(unit instanceof PmcUnitEntity)
                && CrewFacts.factionOfCrew(unit) == faction // same faction only
                && InfantryOrders.free(unit)
                && !MarchRegistry.isMarching(unit.m_19879_())
                && (unit.m_20185_() - cx) * (unit.m_20185_() - cx)
                + (unit.m_20189_() - cz) * (unit.m_20189_() - cz) <= r * r);
        if (recruits.isEmpty()) return new int[0];
        // Sort by id so the result does not depend on the search order.
        recruits.sort(Comparator.comparingInt(Entity::m_19879_));
        // Stamp squads for all unsquadded recruits first, then group by squad.
        List<AbstractUnit> loose = new ArrayList<>();
        // Only recruits without a squad are stamped. Any that stamping leaves without one travel
        // alone below.
        for (AbstractUnit u : recruits) if (InfantrySquads.squadOf(u) == null) loose.add(u);
        InfantrySquads.stamp(loose);
        Map<UUID, List<AbstractUnit>> squads = new HashMap<>();
        List<Integer> leaders = new ArrayList<>();
        for (AbstractUnit u : recruits) {
            UUID squad = InfantrySquads.squadOf(u);
            if (squad == null) {
                leaders.add(u.m_19879_()); // no squad; travels alone
            } else {
                squads.computeIfAbsent(squad, k -> new ArrayList<>()).add(u);
            }
        }
        // HashMap order is arbitrary, but the final sort makes the returned ids independent of it.
        for (Map.Entry<UUID, List<AbstractUnit>> e : squads.entrySet()) {
            List<AbstractUnit> members = e.getValue();
            // A squad with a live leader counts only if the leader is among the recruits;
            // otherwise its first member becomes the new leader.
            if (level.m_8791_(e.getKey()) instanceof AbstractUnit lead && lead.m_6084_()) {
                // A live leader who was not recruited adds no entry, so that squad's recruited
                // members are not returned.
                if (members.contains(lead)) leaders.add(lead.m_19879_());
            } else {
                // Members were added in id order, so the heir is the squad's lowest-id recruit.
                // Only recruited members are restamped to the heir.
                AbstractUnit heir = members.get(0);
                for (AbstractUnit m : members) {
                    m.getPersistentData().m_128362_("tacz_sewv:squad", heir.m_20148_());
                }
                leaders.add(heir.m_19879_());
            }
        }
        leaders.sort(Integer::compare);
        int[] out = new int[leaders.size()];
        for (int i = 0; i < out.length; i++) out[i] = leaders.get(i);
        return out;
    }

    // ----- heading ---------------------------------------------------------------------------

    private static double awayFromHostilePlayer(ServerLevel level, AbstractUnit head,
                                                double cx, double cz) {
        // The search radius is three detect radii, 60 blocks with the default. Starting best at r²
        // also drops players in the box corners beyond the circle.
        double r = detectRadius() * 3.0;
        Player closest = null;
        double best = r * r;
        AABB box = new AABB(cx - r, head.m_20186_() - 32, cz - r, cx + r, head.m_20186_() + 32, cz + r);
        for (Player p : level.m_45976_(Player.class, box)) {
            if (!p.m_6084_() || p.m_7500_() || p.m_5833_()) continue;
            if (VehicleTargeting.isNonHostile(head, p)) continue;
            double dx = p.m_20185_() - cx, dz = p.m_20189_() - cz;
            if (dx * dx + dz * dz < best) {
                best = dx * dx + dz * dz;
                closest = p;
            }
        }
        // The vector points from the player to the centroid, in the same 0 = +Z convention as
        // form(), so the column heads directly away.
        return closest == null ? Double.NaN : Math.atan2(cx - closest.m_20185_(), cz - closest.m_20189_());
    }

    // ----- drive state -----------------------------------------------------------------------

    /** Does this unit drive its vehicle right now: it is the vehicle's driver and the vehicle is no wreck. */
    public static boolean drives(AbstractUnit unit) {
        return unit.m_20202_() instanceof VehicleEntity hull
            && hull.m_146895_() == unit
            && !hull.isWreck();
    }

    // ----- config reads (defaults when the config cannot be read) ----------------------------

    static double groupRadius() {
        try { return SewvConfig.IDLE_GROUP_RADIUS.get(); } catch (Throwable t) { return 50.0; }
    }

    private static double gap() {
        try {
            // This is the midpoint of the configured spacing range, or 6.5 when the config cannot
            // be read.
            return (SewvConfig.IDLE_TRAVEL_SPACING_MIN.get() + SewvConfig.IDLE_TRAVEL_SPACING_MAX.get()) * 0.5;
        } catch (Throwable t) { return 6.5; }
    }

    private static double leadDistance() {
        try { return SewvConfig.IDLE_TRAVEL_LEAD_DISTANCE.get(); } catch (Throwable t) { return 500.0; }
    }

    private static double detectRadius() {
        try { return SewvConfig.IDLE_TRAVEL_DETECT_RADIUS.get(); } catch (Throwable t) { return 20.0; }
    }

    private static String deg(double rad) {
        return String.format(Locale.ROOT, "%.0f", Math.toDegrees(rad));
    }

    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%.0f", v);
    }
}
