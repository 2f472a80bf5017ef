package com.ralreza.tacz_sewv.client.map;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ribbon layout: sorts units by platoon, formation and order, and builds per-lane
 * spans over runs of units that share a lane key. Attributeless units go last.
 */
public final class RibbonLayout {
    public enum Lane {
        PLATOON,
        FORMATION,
        ORDER
    }

    /**
     * One unit as the layout sees it. {@code platoonId}/{@code formation}/{@code order} are
     * the per-lane keys; 0 means no key on that lane (see {@link #attributeless}).
     */
    public record Unit(int vehicleId, int driverId, int platoonId, long formation, long order, int kind,
            boolean selected, boolean inView) {
        /** No lane has a key. */
        public boolean attributeless() {
            // 0 is the "no key" value on every lane, so it must never be used as a real id.
            return platoonId == 0 && formation == 0L && order == 0L;
        }

        long key(Lane lane) {
            return switch (lane) {
            case PLATOON -> platoonId;
            case FORMATION -> formation;
            case ORDER -> order;
            };
        }
    }

    /**
     * A run [{@code first},{@code last}] of units sharing {@code key} on
     * {@code lane} (indices into {@link Result#units}). {@code openLeft}/{@code openRight}
     * mean another run of the same key lies before/after this one.
     */
    public record Span(Lane lane, int first, int last, long key, int index, boolean openLeft,
                       boolean openRight) {
    }

    /** Kept units in sorted order, per-lane spans and {@code idleStart} &#8212; the
     * first attributeless index (== {@code units.size()} when none). */
    public record Result(List<Unit> units, List<Span> spans, int idleStart) {
    }

    /** Stable combat-order: grouped lanes first, idle run last. */
    private static final Comparator<Unit> ORDER = Comparator.comparing(Unit::attributeless)
            .thenComparing(u -> u.platoonId() == 0).thenComparingInt(Unit::platoonId)
            .thenComparing(u -> u.formation() == 0L).thenComparingLong(Unit::formation)
            .thenComparing(u -> u.order() == 0L).thenComparingLong(Unit::order)
            .thenComparingInt(Unit::kind)
            .thenComparingInt(Unit::vehicleId);

    private RibbonLayout() {
    }

    /**
     * Keeps units in view or selected, plus any unit sharing a lane key with one of them;
     * sorts them and builds the spans of every lane.
     */
    public static Result build(List<Unit> all) {
        // Seeds are units in view or selected. Their lane keys decide which other units join.
        List<Unit> seeds = new ArrayList<>();
        for (Unit u : all) {
            if (u.inView() || u.selected()) {
                seeds.add(u);
            }
        }
        // Second pass: units sharing a lane key with a seed are shown too.
        Map<Lane, Set<Long>> wanted = new HashMap<>();
        for (Lane lane : Lane.values()) {
            wanted.put(lane, new HashSet<>());
        }
        for (Unit u : seeds){
            for (Lane lane : Lane.values()) {
                long k = u.key(lane);
                // Key 0 is skipped, so unkeyed units never pull in each other.
                if (k != 0L) wanted.get(lane).add(k);
            }
        }
        List<Unit> shown = new ArrayList<>();
        for (Unit u : all) {
            boolean keep = u.inView() || u.selected();
            for (Lane lane : Lane.values()) {
                long k = u.key(lane);
                if (k != 0L && wanted.get(lane).contains(k)) keep = true;
            }
            if (keep) shown.add(u);
        }
        // The sort places every attributeless unit after all keyed ones, which the idleStart scan
        // below relies on.
        shown.sort(ORDER);
        // Defaults to size(), so a list with no attributeless unit has an empty idle run.
        int idleStart = shown.size();
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).attributeless()) {
                idleStart = i;
                break;
            }
        }
        List<Span> spans = new ArrayList<>();
        for (Lane lane : Lane.values()) {
            // Spans cover only [0, idleStart), so idle units never join a span.
            spans.addAll(lane(shown, idleStart, lane));
        }
        return new Result(List.copyOf(shown), List.copyOf(spans), idleStart);
    }

    private static List<Span> lane(List<Unit> units, int end, Lane lane) {
        Map<Long, Integer> count = new HashMap<>();
        for (int i = 0;
        i < end;
        i++) {
            long k = units.get(i).key(lane);
            // Counts over the whole lane before idleStart, so a key held by a single unit gets no
            // span.
            if (k != 0L) count.merge(k, 1, Integer::sum);
        }
        record Run(long key, int first, int last) {
        }
        List<Run> runs = new ArrayList<>();
        for (int i = 0; i < end; ) {
            long k = units.get(i).key(lane);
            int j = i;
            // Runs never cross an outer-lane boundary.
            while (j + 1 < end && units.get(j + 1).key(lane) == k && sameOuter(units.get(j), units.get(j + 1), lane)) j++;
            // The count covers all runs of a key, so a one-unit run still gets a span when its key
            // appears elsewhere. For example, order 7 under two platoons gives two spans, the
            // first open right and the second open left.
            if (k != 0L && count.getOrDefault(k, 0) > 1) runs.add(new Run(k, i, j));
            i = j + 1;
        }
        // Per-lane index in first-seen order, and first/last run of each key for open ends.
        Map<Long, Integer> index = new HashMap<>();
        Map<Long, Integer> firstRun = new HashMap<>();
        Map<Long, Integer> lastRun = new HashMap<>();
        for (int r = 0; r < runs.size(); r++) {
            long k = runs.get(r).key();
            // index.size() + 1 numbers keys from 1 in first-run order. putIfAbsent keeps each
            // key's first number.
            index.putIfAbsent(k, index.size() + 1);
            firstRun.putIfAbsent(k, r);
            // put overwrites, so this ends at the key's final run.
            lastRun.put(k, r);
        }
        List<Span> out = new ArrayList<>();
        for (int r = 0; r < runs.size(); r++) {
            Run run = runs.get(r);
            // Each run is open on the left unless it is its key's first run, and open on the right
            // unless it is its key's last run.
            out.add(new Span(lane, run.first(), run.last(), run.key(), index.get(run.key()),
                    firstRun.get(run.key()) != r, lastRun.get(run.key()) != r));
        }
        return out;
    }

    /** True when {@code a} and {@code b} agree on every lane before {@code lane}. */
    private static boolean sameOuter(Unit a, Unit b, Lane lane) {
        for (Lane outer : Lane.values()) {
            // Lanes are checked in enum order, so PLATOON has no outer lane and ORDER must match
            // both platoon and formation.
            if (outer == lane) return true;
            if (a.key(outer) != b.key(outer)) return false;
        }
        return true;
    }

    /** Units of the result whose key on the span's lane equals the span's key. */
    public static List<Unit> members(Result r, Span s) {
        List<Unit> out = new ArrayList<>();
        for (Unit u : r.units())
            if (u.key(s.lane()) == s.key()) out.add(u);
        return out;
    }
}
