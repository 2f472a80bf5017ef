package com.ralreza.tacz_sewv.entity.ai.march;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.CrewFacts;
import com.ralreza.tacz_sewv.debug.SewvDiag;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * The server-side static home of active marches, unit id → march (both kinds register here);
 * per-tick evaluation (contact and hostiles, stragglers, pause, stall, scouting the route ahead,
 * arrival); casualties shrink membership in place, and a march with no hulls left ends.
 */
public final class MarchRegistry {
    private MarchRegistry() {}

    /**
     * The dimension is stored so tick only evaluates marches on the level being ticked.
     */
    private record Entry(March march, ResourceKey<Level> dimension, CrewFacts.Faction faction) {}
    /**
     * The hull flag says which list, hulls or infantry, holds the unit. slotFor looks its index up
     * there.
     */
    private record Member(int marchId, boolean hull) {}

    /**
     * One unit's assignment: the slot (position + facing), the pause flag, the march's pace and
     * reference spacing, the march kind, whether the slot belongs to a hull, the unit's index
     * in its list, and the straggle limit that applies to it.
     */
    public record Slot(double x, double z, double fx, double fz, boolean paused,
                       double pace, double spacing, March.Kind kind, boolean hull,
                       int index, double straggleLimit) {
        /** Signed distance of the unit behind this slot along its facing, metres; negative
         * when ahead of it. */
        public double lag(double hx, double hz) {
            return (x - hx) * fx + (z - hz) * fz;
        }

        /** Behind the slot, metres, as measured by {@link MarchRegistry#behind}. */
        public double behind(double hx, double hz) {
            return MarchRegistry.behind(hx, hz, new double[] { x, z, fx, fz });
        }

        /** Whether the unit is close enough behind its slot to count as caught up. */
        public boolean caughtUp(double hx, double hz) {
            // The threshold is 0.4 of the straggle limit. With the 12 m fallback foot limit, that
            // is 4.8 m.
            return behind(hx, hz) <= straggleLimit * MarchRegistry.RESUME_FRACTION * MarchRegistry.IN_PLACE_FRACTION;
        }
    }

    /**
     * Invariant: a unit id is in MEMBERS exactly while it is listed in some registered march's
     * hulls or infantry. register keeps each unit in at most one march.
     */
    private static final Map<Integer, Entry> MARCHES = new HashMap<>();
    private static final Map<Integer, Member> MEMBERS = new HashMap<>();
    private static int nextId = 1;

    /** Hull straggle limit, in multiples of the march spacing. */
    private static final double HULL_STRAGGLE_SPACINGS = 1.5;

    public static void clear() {
        MARCHES.clear();
        MEMBERS.clear();
        nextId = 1;
    }

    public static boolean isMarching(int unitId) {
        return MEMBERS.containsKey(unitId);
    }

    @Nullable
    public static March.Kind kindOf(int unitId) {
        Member m = MEMBERS.get(unitId);
        if (m == null) return null;
        Entry e = MARCHES.get(m.marchId());
        return e == null ? null : e.march().kind;
    }

    @Nullable
    public static March marchOf(int unitId) {
        Member m = MEMBERS.get(unitId);
        if (m == null) return null;
        Entry e = MARCHES.get(m.marchId());
        return e == null ? null : e.march();
    }

    /** The unit's current slot with facing, pause, pace, reference spacing, kind, and
     * hull flag, or null when it has no march (or its march vanished). */
    @Nullable
    public static Slot slotFor(int unitId, long now) {
        Member m = MEMBERS.get(unitId);
        if (m == null) return null;
        Entry e = MARCHES.get(m.marchId());
        if (e == null) return null;
        March march = e.march();
        int[] ids = m.hull() ? march.hulls : march.infantry;
        int index = indexOf(ids, unitId);
        // If the id has dropped out of its list, the unit gets no slot.
        if (index < 0) return null;
        double[] p = m.hull() ? march.hullSlot(index, now) : march.infantrySlot(index, now);
        return new Slot(p[0], p[1], p[2], p[3], march.paused(), march.pace, march.spacing,
                march.kind, m.hull(), index,
                m.hull() ? hullLimit(march) : straggleDistance());
    }

    /** Register an assembled march. Any march a member already belongs to is ended first. */
    public static March register(ServerLevel level, CrewFacts.Faction faction, March.Kind kind, int[] hulls,
                                 int[] infantry, MarchRoute route, double bearing, double maxLength,
                                 double spacing, double pace, double progress, long now) {
        // Ending an earlier march releases all of its members, not just the ones re-registered
        // here. A march that is already ended is skipped by end.
        for (int[] ids : new int[][] { hulls, infantry }) {
            for (int id : ids) {
                Member m = MEMBERS.get(id);
                if (m != null) end(m.marchId(), "re-formed");
            }
        }
        March march = new March(nextId++, kind, hulls.clone(), infantry.clone(),
                route, bearing, maxLength, spacing, pace, progress, now);
        MARCHES.put(march.id, new Entry(march, level.m_46472_(), faction));
        // An id given in both arrays ends up recorded as infantry, because the second put
        // overwrites the first.
        for (int id : march.hulls) MEMBERS.put(id, new Member(march.id, true));
        for (int id : march.infantry) MEMBERS.put(id, new Member(march.id, false));
        return march;
    }

    /** End a march: all its members are released. */
    public static void end(int marchId, String reason) {
        Entry e = MARCHES.remove(marchId);
        if (e == null) return;
        for (int id : e.march().hulls) MEMBERS.remove(id);
        for (int id : e.march().infantry) MEMBERS.remove(id);
        SewvDiag.command("march end id={} kind={} reason={}", marchId, e.march().kind, reason);
    }

    /** A member dropped out. The march ends when no hulls remain. */
    public static void leave(int unitId) {
        Member m = MEMBERS.remove(unitId);
        if (m == null) return;
        Entry e = MARCHES.get(m.marchId());
        if (e == null) return;
        March march = e.march();
        // without returns a new array. Every later member's index drops by one, so its slot moves
        // up the column.
        if (m.hull()) march.hulls = without(march.hulls, unitId);
        else march.infantry = without(march.infantry, unitId);
        // Infantry alone never keeps a march alive.
        if (march.hulls.length == 0) end(march.id, "no hulls");
    }

    public static List<March> marchesOn(ServerLevel level) {
        List<March> out = new ArrayList<>();
        for (Entry e : MARCHES.values()) {
            if (e.dimension() == level.m_46472_()) out.add(e.march());
        }
        return out;
    }

    public static void tick(ServerLevel level, long now) {
        // This iterates over a copy because update and end remove entries. The containsKey check
        // skips marches already ended earlier in this pass.
        for (Entry e : new ArrayList<>(MARCHES.values())) {
            if (e.dimension() != level.m_46472_() || !MARCHES.containsKey(e.march().id)) continue;
            String reason = update(level, e, now);
            if (reason != null) end(e.march().id, reason);
        }
    }

    /** @return an end reason, or null to keep marching. */
    @Nullable
    private static String update(ServerLevel level, Entry e, long now) {
        March march = e.march();

        List<AbstractUnit> drivers = new ArrayList<>(march.hulls.length);
        // leave replaces march.hulls and can end the march, which is why this iterates over a copy
        // and the check after the loop rechecks the registry. drivers stays index-aligned with
        // march.hulls because failed ids are removed in order.
        for (int id : march.hulls.clone()) {
            AbstractUnit u = driver(level, id);
            if (u == null) {
                leave(id);
                continue;
            }
            // Only IDLE_TRAVEL marches end on contact. Other kinds ignore targets here.
            if (march.kind == March.Kind.IDLE_TRAVEL
                    && (u.m_5448_() != null || VehicleTargeting.underStandingOrder(u))) {
                return "contact unit=" + id;
            }
            drivers.add(u);
        }
        if (!MARCHES.containsKey(march.id) || drivers.isEmpty()) return "no hulls";

        List<AbstractUnit> walkers = new ArrayList<>(march.infantry.length);
        for (int id : march.infantry.clone()) {
            AbstractUnit u = walker(level, id);
            if (u == null) {
                leave(id);
                continue;
            }
            if (march.kind == March.Kind.IDLE_TRAVEL && u.m_5448_() != null) {
                return "contact unit=" + id;
            }
            walkers.add(u);
        }

        if (march.kind == March.Kind.IDLE_TRAVEL) {
            // The first surviving hull is the head used for hostile detection.
            String hostile = hostileAhead(level, drivers.get(0), e.faction(), march);
            if (hostile != null) return hostile;
        }

        // Each member's lag behind its slot, as a fraction of its straggle limit: members past
        // the lost threshold are let go, the worst of the rest drives pause and stall.
        double hullLimit = hullLimit(march);
        double footLimit = straggleDistance();
        double worst = 0.0;
        int worstId = -1;
        List<Integer> lost = new ArrayList<>();
        java.lang.StringBuilder lags = SewvDiag.collectiveAiVerbose()
                ? new java.lang.StringBuilder() : null;
        for (int k = 0; k < march.hulls.length; k++) {
            AbstractUnit u = drivers.get(k);
            // Hull lag is measured from the vehicle's position, not the driver's.
            double lag = behind(u.m_20202_().m_20185_(), u.m_20202_().m_20189_(),
                    march.hullSlot(k, now));
            // Lost members are left out of worst, so they cannot pause or stall the march.
            if (march.lost(lag / hullLimit)) lost.add(u.m_19879_());
            else {
                if (lag / hullLimit > worst) {
                    worst = lag / hullLimit;
                    worstId = u.m_19879_();
                }
                if (lags != null) appendLag(lags, u.m_19879_(), lag, u.m_20202_());
            }
        }
        for (int k = 0; k < march.infantry.length; k++) {
            AbstractUnit u = walkers.get(k);
            double lag = behind(u.m_20185_(), u.m_20189_(), march.infantrySlot(k, now));
            if (march.lost(lag / footLimit)) lost.add(u.m_19879_());
            else {
                if (lag / footLimit > worst) {
                    worst = lag / footLimit;
                    worstId = u.m_19879_();
                }
                if (lags != null) appendLag(lags, u.m_19879_(), lag, u);
            }
        }
        if (!lost.isEmpty()) {
            SewvDiag.command("march id={} lets go of stragglers {}", march.id, lost);
            for (int id : lost) leave(id);
            // Letting go of every hull ends the march.
            if (!MARCHES.containsKey(march.id)) return "no hulls";
        }
        boolean pause = March.shouldPause(march.paused(), worst, RESUME_FRACTION);
        if (pause != march.paused()) march.setPaused(pause, now);

        long stalled = march.stalledFor(worst, now);
        // worstId stays -1 unless some kept member is strictly behind its slot, so nobody is
        // released when all are in place.
        if (march.kind == March.Kind.IDLE_TRAVEL && worstId != -1
                && March.releaseWorst(stalled, stallTicks(),
                        march.hulls.length + march.infantry.length)) {
            SewvDiag.command("march id={} lets go of {} holding it up", march.id, worstId);
            // The stall is noted while the unit is still a member.
            IdleMarches.noteStall(level, new int[] { worstId }, march.bearing, now);
            leave(worstId);
            if (!MARCHES.containsKey(march.id)) return "no hulls";
            // The stall timer restarts, giving the remaining members a fresh window.
            march.resetStall();
            return null;
        } else if (stalled > stallTicks()) {
            if (march.kind == March.Kind.IDLE_TRAVEL) {
                // The noted ids are hulls first, then infantry.
                int[] ids = Arrays.copyOf(march.hulls, march.hulls.length
                        + march.infantry.length);
                System.arraycopy(march.infantry, 0, ids, march.hulls.length, march.infantry.length);
                IdleMarches.noteStall(level, ids, march.bearing, now);
            }
            return "stall";
        }

        if (!march.routeClosed) {
            // The route is scouted 96 m past the anchor. Once RouteScout reports CLOSED, it is
            // never extended again.
            double anchor = march.anchorAt(now);
            RouteScout.Result r = RouteScout.extend(level, march.route, march.bearing,
                    anchor + ROAD_AHEAD, march.maxLength);
            if (r == RouteScout.Result.CLOSED) march.routeClosed = true;
        }

        if (march.arrived(now)) return "arrived";
        if (lags != null) {
            SewvDiag.command("march id={} kind={} s={} route={}{} paused={} worst={} lag=[{}]",
                    march.id, march.kind, fmt(march.anchorAt(now)), fmt(march.route.length()),
                    march.routeClosed ? "(closed)" : "", march.paused(), fmt(worst),
                    lags.toString().trim());
        }
        return null;
    }

    /** How far ahead of the march anchor the route is scouted, metres. */
    static final double ROAD_AHEAD = 96;

    /**
     * Hostiles near the leading hull: a live player in survival who is not non-hostile to the
     * head unit, or a non-wrecked hull of another faction whose crew is not non-hostile to it,
     * within the detect radius.
     */
    @Nullable
    private static String hostileAhead(ServerLevel level, AbstractUnit head, CrewFacts.Faction faction,
                                       March march) {
        Entity hull = head.m_20202_();
        if (hull == null) return null;
        double r = detectRadius();
        // The box grows by r horizontally and 8 vertically, so its corners reach about r times
        // 1.41 away.
        AABB box = hull.m_20191_().m_82377_(r, 8, r);
        for (Player p : level.m_45976_(Player.class, box)) {
            if (p.m_6084_() && !p.m_7500_() && !p.m_5833_()
                    && !VehicleTargeting.isNonHostile(head, p)) {
                return "hostile player=" + p.m_19879_();
            }
        }
        var vehicles = level.m_6443_(VehicleEntity.class,
                box, v -> !v.isWreck());
        for (var v : vehicles) {
            if (v == hull) continue;
            CrewFacts.Faction f = CrewFacts.factionOf(v);
            // Vehicles with no faction are ignored. An enemy-faction hull without an AbstractUnit
            // passenger counts as hostile.
            if (f != null && f != faction) {
                if (v.m_146895_() instanceof AbstractUnit crew
                        && VehicleTargeting.isNonHostile(head, crew)) continue;
                return "hostile hull=" + v.m_19879_();
            }
        }
        return null;
    }

    private static double hullLimit(March march) {
        // With spacing 10 the hull limit is max(12, 15) = 15 m.
        return Math.max(straggleDistance(), HULL_STRAGGLE_SPACINGS * march.spacing);
    }

    /** How far a position sits behind a slot {@code {x, z, fx, fz}}: the larger of the
     * along-facing distance and half the across-facing distance. */
    static double behind(double x, double z, double[] slot) {
        double dx = slot[0] - x, dz = slot[1] - z;
        double along = dx * slot[2] + dz * slot[3];
        // This is the perpendicular distance from the slot's facing line. A slot at (0, 0) facing
        // (0, 1) with the unit at (6, 0) gives along 0 and across 6, so behind is 3. A unit ahead
        // of its slot still counts if it is off to the side.
        double across = Math.abs(dx * -slot[3] + dz * slot[2]);
        return Math.max(along, across * 0.5);
    }

    /** Appends one unit's lag and horizontal speed to the diagnostic line. */
    private static void appendLag(java.lang.StringBuilder sb, int id, double lag, Entity e) {
        double v = e.m_20184_().m_165924_();
        sb.append(' ').append(id).append(':').append(fmt(lag)).append('@').append(fmt(v));
    }

    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    @Nullable
    private static AbstractUnit driver(ServerLevel level, int id) {
        Entity e = level.m_6815_(id);
        if (!(e instanceof AbstractUnit u) || !u.m_6084_()) return null;
        // The unit must be alive, ride a non-wrecked VehicleEntity, and be that hull's
        // m_146895_().
        if (!(u.m_20202_() instanceof VehicleEntity hull) || hull.isWreck()
                || hull.m_146895_() != u) return null;
        return u;
    }

    @Nullable
    private static AbstractUnit walker(ServerLevel level, int id) {
        Entity e = level.m_6815_(id);
        // A unit for which m_20159_() is true no longer counts as infantry.
        if (!(e instanceof AbstractUnit u) || !u.m_6084_() || u.m_20159_()) return null;
        return u;
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) if (ids[i] == id) return i;
        return -1;
    }

    private static int[] without(int[] ids, int id) {
        int i = indexOf(ids, id);
        // If the id is absent, the same array is returned unchanged.
        if (i < 0) return ids;
        int[] out = new int[ids.length - 1];
        System.arraycopy(ids, 0, out, 0, i);
        System.arraycopy(ids, i + 1, out, i, ids.length - i - 1);
        return out;
    }

    public static double pace() {
        // Any failure reading a config value falls back to the fixed defaults in these getters.
        try {
            return SewvConfig.MARCH_PACE.get();
        } catch (Throwable t) {
            return 0.14;
        }
    }

    static double straggleDistance() {
        try {
            return SewvConfig.MARCH_STRAGGLE_DISTANCE.get();
        } catch (Throwable t) {
            return 12.0;
        }
    }

    private static double detectRadius() {
        try {
            return SewvConfig.IDLE_TRAVEL_DETECT_RADIUS.get();
        } catch (Throwable t) {
            return 20.0;
        }
    }

    private static int stallTicks() {
        try {
            return SewvConfig.IDLE_TRAVEL_STUCK_TICKS.get();
        } catch (Throwable t) {
            return 600;
        }
    }

    /** Straggle fraction used as the pause threshold and in the caught-up test. */
    private static final double RESUME_FRACTION = 0.5;

    /** Further fraction of the resume band within which a unit counts as caught up. */
    private static final double IN_PLACE_FRACTION = 0.8;
}
