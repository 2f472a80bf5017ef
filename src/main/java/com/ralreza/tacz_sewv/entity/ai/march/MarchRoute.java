package com.ralreza.tacz_sewv.entity.ai.march;

import java.util.Arrays;

/**
 * Arc-length-parameterised marching route: point samples along the ground path, with a
 * cumulative arc-length table, so a slot {@code s} metres along the route is a position
 * interpolated along the road - the column follows the leader around corners instead of
 * through them.
 */
public final class MarchRoute {
    private double[] xs = new double[8];
    private double[] zs = new double[8];
    private double[] cum = new double[8];
    private int n;
    // The fallback heading for a 1-point route, and for extrapolating before the start.
    private final double startFx, startFz;

    public MarchRoute(double x, double z, double fx, double fz) {
        double len = Math.sqrt(fx * fx + fz * fz);
        // A zero-length facing falls back to the heading (0, -1).
        this.startFx = len < 1.0E-9 ? 0 : fx / len;
        this.startFz = len < 1.0E-9 ? -1 : fz / len;
        xs[0] = x;
        zs[0] = z;
        n = 1;
    }

    public void append(double x, double z) {
        double dx = x - xs[n - 1], dz = z - zs[n - 1];
        double leg = Math.sqrt(dx * dx + dz * dz);
        // Skipping near-duplicate points keeps every leg length positive, which the divisions in
        // pointAt and tangentAt rely on.
        if (leg < 1.0E-6) return; // duplicate sample
        if (n == xs.length) {
            // Capacity doubles: 8, 16, 32 and so on.
            xs = Arrays.copyOf(xs, n * 2);
            zs = Arrays.copyOf(zs, n * 2);
            cum = Arrays.copyOf(cum, n * 2);
        }
        xs[n] = x;
        zs[n] = z;
        cum[n] = cum[n - 1] + leg;
        n++;
    }

    public int points() {
        return n;
    }

    public double length() {
        return cum[n - 1];
    }

    public double endX() {
        return xs[n - 1];
    }

    public double endZ() {
        return zs[n - 1];
    }

    /** Position at arc length {@code s}. Before the start (or on a 1-point route) it
     * extrapolates from the first point along the start tangent; past the last sample it
     * extends the final leg. */
    public double[] pointAt(double s) {
        int leg = legAt(s);
        if (leg < 0) {
            double[] t = tangentAt(0);
            // A negative s projects back behind the first point. On a 1-point route a positive s
            // projects forward.
            return new double[] { xs[0] + t[0] * s, zs[0] + t[1] * s };
        }
        double from = cum[leg];
        double legLen = cum[leg + 1] - from;
        // Past the end, u exceeds 1. With cum = [0, 10] and s = 15, u = 1.5, which continues the
        // final leg.
        double u = (s - from) / legLen;
        return new double[] { xs[leg] + (xs[leg + 1] - xs[leg]) * u,
                zs[leg] + (zs[leg + 1] - zs[leg]) * u };
    }

    /** Unit tangent at arc length {@code s}. */
    public double[] tangentAt(double s) {
        if (n < 2) return new double[] { startFx, startFz };
        // A negative s uses the first leg's direction.
        int leg = Math.max(0, legAt(s));
        double dx = xs[leg + 1] - xs[leg], dz = zs[leg + 1] - zs[leg];
        double len = cum[leg + 1] - cum[leg];
        return new double[] { dx / len, dz / len };
    }

    /** The leg containing arc length {@code s}: the largest {@code leg} with {@code cum[leg] <= s},
     * limited to {@code [0, n-2]}. Returns {@code -1} for a 1-point route or a negative
     * {@code s}. Every {@code s} at or past the end lands on {@code n - 2}, the final leg, so
     * {@code pointAt} and {@code tangentAt} extend that leg past the end. */
    private int legAt(double s) {
        if (n < 2 || s < 0) return -1;
        int lo = 0, hi = n - 2;
        while (lo < hi) {
            // Rounding mid up guarantees progress when lo = mid, so the loop cannot stall.
            int mid = (lo + hi + 1) >>> 1;
            if (cum[mid] <= s) lo = mid;
            else hi = mid - 1;
        }
        return lo;
    }

}
