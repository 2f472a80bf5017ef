package com.ralreza.tacz_sewv.fpas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Signal unit assignment, pure math. Given ally positions, enemy positions and which ally
 * may engage which enemy, it produces a per-ally list of enemy indices, plus standoff
 * points short of a target.
 */
public final class SignalAssign {
    private SignalAssign() {}

    /** Fraction of the range at which a unit stands off from its target. */
    public static final double STANDOFF_FRACTION = 0.85;

    /** Assignment where every ally may engage every enemy. */
    public static List<List<Integer>> assign(double[][] allies, double[][] enemies) {
        boolean[][] able = new boolean[allies.length][enemies.length];
        for (boolean[] row : able) Arrays.fill(row, true);
        return assign(allies, enemies, able);
    }

    /**
     * Cover assignment in rounds: each round every ally claims at most one untaken enemy,
     * most-constrained allies first, nearest enemy first. Afterwards every ally still without
     * a job takes its nearest engageable enemy, even if already taken. Allies with no
     * engageable enemy stay empty. Each inner list holds indices into {@code enemies}.
     *
     * @param able {@code able[a][e]} — ally a may engage enemy e
     */
    public static List<List<Integer>> assign(double[][] allies, double[][] enemies, boolean[][] able) {
        int na = allies.length;
        int ne = enemies.length;
        List<List<Integer>> out = new ArrayList<>(na);
        for (int i = 0; i < na; i++) out.add(new ArrayList<>());
        // With no allies or no enemies, the result is still one empty list per ally, never null.
        if (na == 0 || ne == 0) return out;
        boolean[] taken = new boolean[ne];
        boolean progress = true;
        // Each round lets every ally claim at most one more enemy. Rounds repeat until one assigns
        // nothing, so allies can hold several enemies when enemies outnumber them.
        while (progress) {
            progress = false;
            boolean[] moved = new boolean[na];
            while (true) {
                // Most-constrained unit claims first among the still-unmoved (classic
                // least-remaining-options rule); ties by nearest valid pairing.
                int bestA = -1;
                int bestE = -1;
                int bestOptions = Integer.MAX_VALUE;
                double best = Double.MAX_VALUE;
                for (int a = 0; a < na; a++) {
                    if (moved[a]) continue;
                    int options = 0;
                    for (int e = 0; e < ne; e++) if (!taken[e] && able[a][e]) options++;
                    // Allies with more options than the current best are skipped. A strictly
                    // smaller count resets the distance, so nearness only decides between equally
                    // constrained allies.
                    if (options == 0 || options > bestOptions) continue;
                    if (options < bestOptions) {
                        bestOptions = options;
                        best = Double.MAX_VALUE;
                    }
                    for (int e = 0; e < ne; e++) {
                        if (taken[e] || !able[a][e]) continue;
                        // Squared distance is enough for comparison.
                        double d = d2(allies[a], enemies[e]);
                        if (d < best) {
                            best = d;
                            bestA = a;
                            bestE = e;
                        }
                    }
                }
                if (bestA < 0) break; // nothing left movable this pass
                moved[bestA] = true;
                taken[bestE] = true;
                out.get(bestA).add(bestE);
                progress = true;
            }
        }
        // Every capable ally gets at least one job even when enemies are scarcer.
        for (int a = 0; a < na; a++) {
            // This fallback may pick an enemy that is already taken, so several allies can share a
            // target. The able matrix still binds.
            if (!out.get(a).isEmpty()) continue;
            int bestE = -1;
            double best = Double.MAX_VALUE;
            for (int e = 0; e < ne; e++) {
                if (!able[a][e]) continue;
                double d = d2(allies[a], enemies[e]);
                if (d < best) {
                    best = d;
                    bestE = e;
                }
            }
            if (bestE >= 0) out.get(a).add(bestE);
        }
        return out;
    }

    /** Standoff point: the ally's own position when already within {@code range} of the
     *  target, otherwise the point {@code range * STANDOFF_FRACTION} from the target along
     *  the bearing the ally approaches from. */
    public static double[] standoff(double ux, double uz, double tx, double tz, double range) {
        double dx = ux - tx;
        double dz = uz - tz;
        double d = Math.hypot(dx, dz);
        double r = range * STANDOFF_FRACTION;
        // With a non-negative range, d == 0 always returns here, so the division below never sees
        // zero.
        if (d <= range) return new double[]{ux, uz}; // already inside the envelope — stand still
        // Example: range 100, ally 200 east of the target gives r = 85, so the point is 85 east of
        // the target.
        return new double[]{tx + dx / d * r, tz + dz / d * r};
    }

    /**
     * Index 0 is x and index 1 is z; height never counts.
     */
    static double d2(double[] p, double[] q) {
        double dx = p[0] - q[0];
        double dz = p[1] - q[1];
        return dx * dx + dz * dz;
    }
}
