package com.ralreza.tacz_sewv.util;

/**
 * Smoke-screen geometry and its constants, as pure functions so the
 * line-of-sight test and the growth curve need no level.
 */
public final class SmokeCloud {
    private SmokeCloud() {}

    /** Starting radius of a growing cloud. */
    public static final double QUAD = 1.5;
    /** Growth time constant for decoy smoke, in ticks. */
    public static final double DECOY_TAU = 40.0;
    /** Growth time constant for M18 grenade smoke, in ticks. */
    public static final double M18_TAU = 140.0;
    /** How long M18 smoke lingers, in ticks. */
    public static final long M18_LINGER_TICKS = 340L;
    /** Vertical extent of the cloud as a fraction of its horizontal radius. */
    public static final double VERTICAL = 0.78;

    /**
     * Cloud radius {@code age} ticks after deploy: starts at {@link #QUAD} and
     * approaches {@code full} exponentially with time constant {@code tau}.
     */
    public static double radius(double full, double age, double tau) {
        // A negative age, before deploy, means no cloud yet.
        if (age < 0) return 0;
        if (full <= QUAD) return full; // no growth when full is not above the start radius
        // Example: with full 10, tau 40 and age 40, the radius is 1.5 + 8.5 × (1 − e⁻¹) ≈ 6.87.
        return QUAD + (full - QUAD) * (1 - Math.exp(-age / tau));
    }

    /**
     * Does segment a-b pass within {@code r} of {@code (cx,cy,cz)}? The Y axis
     * is scaled so the cloud's vertical radius is {@link #VERTICAL} times r.
     */
    public static boolean segmentHits(double ax, double ay, double az,
                                      double bx, double by, double bz,
                                      double cx, double cy, double cz, double r) {
        if (r <= 0) return false;
        // Dividing Y offsets by VERTICAL turns the flattened cloud into a sphere of radius r. With
        // r 4, a point 3.12 above the centre maps to 4, on the edge.
        final double inv = 1 / VERTICAL;
        double ux = ax - cx, uy = (ay - cy) * inv, uz = az - cz;
        double dx = bx - ax, dy = (by - ay) * inv, dz = bz - az;
        double len2 = dx * dx + dy * dy + dz * dz;
        // Degenerate segment: test its start point.
        double t = len2 < 1e-12 ? 0 : -(ux * dx + uy * dy + uz * dz) / len2;
        // Clamping to [0, 1] measures from the segment itself, not from the infinite line through
        // it.
        if (t < 0) t = 0; else if (t > 1) t = 1;
        double px = ux + dx * t, py = uy + dy * t, pz = uz + dz * t;
        // Squared distances avoid a square root. Touching the surface counts as a hit.
        return px * px + py * py + pz * pz <= r * r;
    }
}
