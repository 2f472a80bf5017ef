package com.ralreza.tacz_sewv.entity.ai.support;

import javax.annotation.Nullable;

/**
 * Reduced-charge solve: fix the launch elevation and pick the muzzle velocity that carries the
 * round onto the target offset, instead of firing at full velocity.
 */
public final class ReducedCharge {
    private ReducedCharge() {}

    /** Reduced-charge solution: the unit launch direction {@code (x, y, z)}, the muzzle
     *  {@code velocity}, the elevation of that direction, the arc elevation the solve used, and the
     *  flight time in ticks (horizontal distance over horizontal speed). */
    public record Charge(double x, double y, double z, double velocity,
                         double elevDeg, double arcElevDeg, double flightTicks) {}

    /**
     * Solve the reduced arc to the offset {@code (dx, dy, dz)} under per-tick gravity {@code g}.
     * The arc elevation is {@code preferredElevDeg} clamped into {@code [minElevDeg, maxElevDeg]}.
     * Returns null for non-finite input, a target straight above or below, an elevation that
     * cannot reach the target, or a velocity above {@code vMax}.
     */
    public static @Nullable Charge solve(double dx, double dy, double dz, double g, double preferredElevDeg,
            double minElevDeg, double maxElevDeg, double vMax) {
        // The negated comparison also rejects a NaN gravity. The elevation bounds and vMax are not
        // checked here.
        if (!(g > 0) || !Double.isFinite(g) || !Double.isFinite(dx)
                || !Double.isFinite(dy) || !Double.isFinite(dz) || !Double.isFinite(preferredElevDeg)) return null;
        double dh = StrictMath.sqrt(dx * dx + dz * dz);
        // The negated comparison also rejects NaN.
        if (!(dh > 1e-6)) return null; // no horizontal distance to solve over
        // If minElevDeg exceeds maxElevDeg, minElevDeg wins.
        double arcElev = StrictMath.max(minElevDeg, StrictMath.min(maxElevDeg, preferredElevDeg));
        double th = StrictMath.toRadians(arcElev);
        double cos = StrictMath.cos(th);
        // Range equation solved for speed at a fixed launch angle.
        double denom = 2.0 * (dh * StrictMath.tan(th) - dy) * cos * cos;
        // A denominator of zero or less means the target lies on or above the launch line (dy ≥
        // dh·tanθ). Such a target is unreachable at this angle, and so is one straight up, where
        // cos is 0.
        if (!(denom > 0.0)) return null;
        // Example: dh=100, dy=0, 45°, g=0.05 gives denom=100 and vEff=√5≈2.236.
        double vEff = StrictMath.sqrt(g * dh * dh / denom);
        if (!(vEff > 0.0) || !Double.isFinite(vEff)) return null;
        double vh = vEff * cos;
        // Half a tick of gravity is taken off the vertical launch component.
        double vy = vEff * StrictMath.sin(th) - 0.5 * g;
        double v = StrictMath.sqrt(vh * vh + vy * vy);
        // vMax is checked against the final speed, after the gravity adjustment.
        if (!(v > 0.0) || !Double.isFinite(v) || v > vMax) return null;
        // Dividing by v makes (hx, vy/v, hz) a unit vector.
        double hx = dx / dh * vh / v;
        double hz = dz / dh * vh / v;
        // elevDeg can differ from arcElev because of the gravity adjustment. In the example above,
        // vh≈1.581 gives about 63 ticks of flight.
        return new Charge(hx, vy / v, hz, v, BallisticArc.elevDeg(hx, vy / v, hz), arcElev, dh / vh);
    }
}
