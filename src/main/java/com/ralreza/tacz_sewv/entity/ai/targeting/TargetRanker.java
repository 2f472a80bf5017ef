package com.ralreza.tacz_sewv.entity.ai.targeting;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pure selection of which enemy to shoot next —
 * {@code effectiveDistance = dist * (1 + (max - 1) * rank / stackSize)}.
 * Rank 0 always reads raw distance; the priority is a bias, not a veto.
 */
public final class TargetRanker {

    /** A new best candidate replaces the current one only if its effective distance
     *  is below this fraction of the current one's. */
    public static final double SWITCH_FRACTION = 0.8;

    public static final class Candidate<T> {
        public final T ref;
        final int id;
        final double dist;
        final int rank;
        final boolean hurtable;
        final boolean focus;
        double eff;

        public Candidate(T ref, int id, double dist, int rank, boolean hurtable, boolean focus) {
            this.ref = ref;
            this.id = id;
            this.dist = dist;
            this.rank = rank;
            this.hurtable = hurtable;
            this.focus = focus;
        }

        public double eff() {
            return eff;
        }

        public boolean hurtable() {
            return hurtable;
        }
    }

    /**
     * Hurtable candidates first, then by effective distance, then focus candidates
     * before others, then by id.
     */
    private static final Comparator<Candidate<?>> ORDER = Comparator
            .<Candidate<?>, Boolean>comparing(c -> !c.hurtable)
            .thenComparingDouble(c -> c.eff)
            .thenComparing(c -> !c.focus)
            .thenComparingInt(c -> c.id);

    private TargetRanker() {
    }

    public static double weight(int rank, int size, double maxFactor) {
        // A factor below 1 is treated as 1, so ranking never makes a target look nearer than its
        // raw distance.
        double f = Math.max(1.0, maxFactor);
        if (size <= 0) return 1.0;
        // Rank is clamped to 0..size. For example, rank 2 with size 4 and factor 3 gives 1 + 2 * 2
        // / 4 = 2.0.
        int r = Math.max(0, Math.min(rank, size));
        return 1.0 + (f - 1.0) * r / size;
    }

    /**
     * Rank a candidate list in place, writing {@code eff} and ordering by {@link #ORDER}.
     * A focus candidate takes the lowest effective distance among the non-focus
     * candidates of the same rank when that is lower than its own, so it sorts ahead
     * of them.
     */
    public static <T> void sort(List<Candidate<T>> list, int size, double maxFactor) {
        Map<Integer, Double> bestOfRank = new HashMap<>();
        for (Candidate<T> c : list) {
            // eff stays 0 until this runs, so call sort before eff() or shouldSwitch.
            c.eff = c.dist * weight(c.rank, size, maxFactor);
            if (!c.focus) bestOfRank.merge(c.rank, c.eff, Math::min);
        }
        for (Candidate<T> c : list) if (c.focus) {
            Double best = bestOfRank.get(c.rank);
            // A focus candidate at eff 14 with a same-rank non-focus candidate at 10 takes 10. The
            // focus tiebreak in ORDER then puts it first.
            if (best != null && best < c.eff) c.eff = best;
        }
        list.sort(ORDER);
    }

    /** Whether to switch from {@code current} to {@code best}: hurtability decides
     *  first, otherwise {@code best} must be clearly nearer. */
    public static boolean shouldSwitch(Candidate<?> best, Candidate<?> current) {
        if (best == current) return false;
        if (best.hurtable != current.hurtable) return best.hurtable;
        // With a current eff of 20, best must be below 16. This margin keeps near-equal targets
        // from swapping back and forth.
        return best.eff < current.eff * SWITCH_FRACTION;
    }
}
