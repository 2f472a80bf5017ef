package com.ralreza.tacz_sewv.entity.ai.formation;

import java.util.Arrays;

/**
 * Assigns members to formation slots at the least total cost.
 *
 * <p>The cost of putting a member in a slot is the squared horizontal distance
 * between them, less {@code keepBonusSq} when the slot is the member's previous
 * one, so a unit only changes slot when that saves more than the bonus in
 * total. The matching is exact (Hungarian method, O(n³)).</p>
 */
public final class SlotMatcher {

    private SlotMatcher() {}

    /**
     * @param mx          member x positions
     * @param mz          member z positions
     * @param sx          slot x positions
     * @param sz          slot z positions
     * @param prevSlot    per member its previous slot index, or -1 for none; an
     *                    index outside the slot arrays counts as none
     * @param keepBonusSq squared-distance bonus for keeping the previous slot
     * @return per member the slot index; each slot is used at most once. With
     *         more members than slots the members left over get -1
     */
    public static int[] match(double[] mx, double[] mz, double[] sx, double[] sz,
                              int[] prevSlot, double keepBonusSq) {
        int n = mx.length;
        int m = sx.length;
        // The matrix is padded square: a member on a padding column has no slot, a padding row
        // takes a slot nobody needs. Padding costs 0, so it never steers the real pairs.
        int k = Math.max(n, m);
        int[] result = new int[n];
        Arrays.fill(result, -1);
        if (k == 0) {
            return result;
        }
        double[][] cost = new double[k][k];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                double dx = mx[i] - sx[j];
                double dz = mz[i] - sz[j];
                double c = dx * dx + dz * dz;
                if (prevSlot[i] == j) {
                    c -= keepBonusSq;
                }
                cost[i][j] = c;
            }
        }

        // Potentials and augmenting paths over 1-based indices; column 0 is the virtual start.
        double[] u = new double[k + 1];
        double[] v = new double[k + 1];
        int[] rowOf = new int[k + 1];   // column -> row matched to it (0 = free)
        int[] way = new int[k + 1];
        double[] minv = new double[k + 1];
        boolean[] used = new boolean[k + 1];
        for (int i = 1; i <= k; i++) {
            rowOf[0] = i;
            int j0 = 0;
            Arrays.fill(minv, Double.POSITIVE_INFINITY);
            Arrays.fill(used, false);
            do {
                used[j0] = true;
                int i0 = rowOf[j0];
                double delta = Double.POSITIVE_INFINITY;
                int j1 = 0;
                for (int j = 1; j <= k; j++) {
                    if (used[j]) continue;
                    double cur = cost[i0 - 1][j - 1] - u[i0] - v[j];
                    if (cur < minv[j]) {
                        minv[j] = cur;
                        way[j] = j0;
                    }
                    // Strict < keeps the lowest column on ties, so equal costs resolve the same
                    // way every call.
                    if (minv[j] < delta) {
                        delta = minv[j];
                        j1 = j;
                    }
                }
                for (int j = 0; j <= k; j++) {
                    if (used[j]) {
                        u[rowOf[j]] += delta;
                        v[j] -= delta;
                    } else {
                        minv[j] -= delta;
                    }
                }
                j0 = j1;
            } while (rowOf[j0] != 0);
            // Flip the augmenting path back to the start.
            do {
                int j1 = way[j0];
                rowOf[j0] = rowOf[j1];
                j0 = j1;
            } while (j0 != 0);
        }

        for (int j = 1; j <= m; j++) {
            int row = rowOf[j];
            if (row >= 1 && row <= n) {
                result[row - 1] = j - 1;
            }
        }
        return result;
    }
}
