package com.ralreza.tacz_sewv.entity.ai.support;

import javax.annotation.Nullable;

/**
 * Ballistic‑trajectory math for gravity‑affected projectiles. Angles are
 * degrees, gravity is positive when pulling down, offsets are
 * <code>(dx, dy, dz)</code> from shooter to target.
 *
 * <p>The solver works in <i>direction space</i>: given a fixed muzzle speed
 * <code>v</code> and gravity <code>g</code>, the unit direction
 * <code>(x, y, z)</code> that puts a projectile on the target at time
 * <code>t</code> is
 *
 * <pre>
 *   x = dx / (v·t)     z = dz / (v·t)
 *   y = (dy + ½·g·t²) / (v·t)
 *   x² + y² + z² = 1
 * </pre>
 *
 * Substituting <code>u = t²</code> yields the quadratic
 * {@code g²u² + 4(dy·g − v²)u + 4(dh² + dy²) = 0}, whose positive roots are the
 * squared flight times of the two arcs. {@link #roots} returns unit direction
 * vectors.</p>
 */
public final class BallisticArc {

    private BallisticArc() {
    }

    /** A solved shot: unit direction, elevation in degrees and whether it is the first (high) arc. */
    public record Aim(double x, double y, double z, double elevDeg, boolean high) {
    }

    private static final double[][] NONE = new double[0][];

    /**
     * Unit direction to throw along from <code>(0,0,0)</code> to
     * <code>(dx,dy,dz)</code> with speed <code>v</code> and gravity
     * <code>g</code>. Returned list is ordered by descending flight time:
     * <code>roots[0]</code> is the high arc, <code>roots[1]</code> is the low arc
     * (only present when both arcs are valid). Empty if no solution.
     */
    public static double[][] roots(double dx, double dy, double dz, double v, double g) {
        // Zero or negative gravity would make pA zero at the divisions below, and non-finite
        // inputs would carry NaN into the result.
        if (v <= 0 || g <= 0 || !Double.isFinite(v) || !Double.isFinite(g)
                || !Double.isFinite(dx) || !Double.isFinite(dy) || !Double.isFinite(dz)) {
            return NONE;
        }
        double dh2 = dx * dx + dz * dz;
        double pA = g * g;
        double pB = 4.0 * (dy * g - v * v);
        double pC = 4.0 * (dh2 + dy * dy);
        // A negative discriminant means the target is out of reach at speed v.
        double disc = pB * pB - 4 * pA * pC;
        if (disc < 0) return NONE;
        double sq = StrictMath.sqrt(disc);
        // pA is positive and sq is non-negative, so u1 is the larger root, the longer flight, and
        // therefore the high arc. Example: dx=10, dy=0, dz=0, v=10, g=10 gives disc=0 and u=2, so
        // t=√2 and direction (0.707, 0.707, 0), which is 45°.
        double u1 = (-pB + sq) / (2 * pA);
        double u2 = (-pB - sq) / (2 * pA);
        // Squared times near zero are dropped because t=√u divides in direction().
        boolean v1 = u1 > 1e-9;
        // A repeated root (disc near 0) yields a single entry, so the tangent shot is not listed
        // twice.
        boolean v2 = u2 > 1e-9 && StrictMath.abs(u2 - u1) > 1e-9;
        if (v1 && v2) return new double[][]{direction(dx, dy, dz, v, g, u1), direction(dx, dy, dz, v, g, u2)};
        if (v1) return new double[][]{direction(dx, dy, dz, v, g, u1)};
        if (v2) return new double[][]{direction(dx, dy, dz, v, g, u2)};
        return NONE;
    }

    private static double[] direction(double dx, double dy, double dz, double v, double g, double u) {
        double t = StrictMath.sqrt(u);
        double nx = dx / (v * t);
        double nz = dz / (v * t);
        double ny = (dy + 0.5 * g * u) / (v * t);
        // Renormalise to kill the tiny numerical drift.
        double len = StrictMath.sqrt(nx * nx + ny * ny + nz * nz);
        // A near-zero vector is returned as all zeros, and elevDeg() reads that as 0°.
        if (len < 1e-4) return new double[]{0, 0, 0};
        return new double[]{nx / len, ny / len, nz / len};
    }

    /** World‑space elevation (deg, +up) of a unit direction. */
    public static double elevDeg(double x, double y, double z) {
        // atan2 keeps the sign and returns ±90° for a straight up or down direction with zero
        // horizontal length.
        return StrictMath.toDegrees(StrictMath.atan2(y, StrictMath.sqrt(x * x + z * z)));
    }

    /**
     * Tries the high arc first, then the low arc.
     * Returns {@code null} when no root lies inside {@code [minElev, maxElev]}.
     */
    @Nullable
    public static Aim solve(double dx, double dy, double dz, double v, double g, double minElevDeg, double maxElevDeg) {
        double[][] r = roots(dx, dy, dz, v, g);
        // The high arc is tried first. When only one root exists, it sits at index 0 and is
        // flagged high.
        for (int i = 0; i < r.length; i++) {
            double e = elevDeg(r[i][0], r[i][1], r[i][2]);
            if (e >= minElevDeg && e <= maxElevDeg) return new Aim(r[i][0], r[i][1], r[i][2], e, i == 0);
        }
        return null;
    }

    /**
     * Elevation of the last root (45° when there is none), clamped to the
     * limits, so an out‑of‑envelope target still gets the closest permitted
     * angle instead of aborting.
     */
    public static double fallbackElevDeg(double dx, double dy, double dz, double v, double g,
                                         double minElevDeg, double maxElevDeg) {
        double[][] r = roots(dx, dy, dz, v, g);
        // When both roots exist, the last one is the low arc. 45° is the level-ground
        // maximum-range elevation.
        double e = r.length == 0 ? 45.0 : elevDeg(r[r.length - 1][0], r[r.length - 1][1], r[r.length - 1][2]);
        // If minElevDeg exceeds maxElevDeg, the result is minElevDeg.
        return StrictMath.max(minElevDeg, StrictMath.min(maxElevDeg, e));
    }
}
