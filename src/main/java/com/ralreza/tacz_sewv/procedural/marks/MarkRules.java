package com.ralreza.tacz_sewv.procedural.marks;

/**
 * Terrain rules for placing marks: election band, footprint scoring and creep. Kept free of
 * world access so the same functions can be run outside the game.
 */
public final class MarkRules {
    private MarkRules() {}

    /** Placement profiles: the steepest grade allowed (negative = no limit) and the share of
     *  footprint samples that must fit the profile. */
    public enum Profile {
        VEHICLE(0.45, 1.0),
        INFANTRY(1.2, 0.8),
        WATER(-1.0, 0.6),
        ANY(-1.0, 0.0);

        public final double maxGrade;
        public final double share;

        Profile(double maxGrade, double share) {
            this.maxGrade = maxGrade;
            this.share = share;
        }
    }

    /** Score of a footprint that fails its profile. */
    public static final double REJECT = Double.POSITIVE_INFINITY;

    /** Election scan band, in multiples of the mark radius. */
    public static final double NEAR_RADII = 2.0, FAR_RADII = 3.0;

    public static final double MIN_FIRE_SHARE = 0.6;

    public static final int MIN_SIMULATED_CHUNKS = 8;

    /** Creep moves at most CREEP_STEP blocks per call and stops at CREEP_STOP_SHARE of the radius. */
    public static final double CREEP_STEP = 2.0, CREEP_STOP_SHARE = 0.8;

    /** Width of the footprint sample grid. */
    public static final int GRID = 5;
    public static final int MIN_DEPTH = 3;

    /* ------------------------------------- laws ------------------------------------------- */

    /** Election scan band {near, far} for a mark radius. */
    public static double[] electionBand(int markRadius) {
        return new double[]{NEAR_RADII * markRadius, FAR_RADII * markRadius};
    }

    /**
     * Grade of a footprint or {@link #REJECT}. Checks the share of samples that fit the profile,
     * then the steepest step between adjacent samples. {@code spacing} is the world distance
     * between adjacent grid samples.
     */
    public static double score(Profile profile, int[] surface, int[] floor, int grid, double spacing) {
        // ANY returns before any input check, so even empty or mismatched arrays score 0.0 for it.
        if (profile == Profile.ANY) return 0.0;
        int n = grid * grid;
        // Bad sizes or a non-positive spacing give REJECT rather than an exception.
        if (n == 0 || surface.length != n || floor.length != n || spacing <= 0.0) return REJECT;
        // WATER needs at least 3 blocks between surface and floor to count. Other profiles count
        // only samples where surface equals floor.
        int wetDepth = profile == Profile.WATER ? 3 : 1;
        int flat = 0;
        for (int i = 0; i < n; i++) {
            boolean wet = surface[i] - floor[i] >= wetDepth;
            boolean natural = surface[i] == floor[i];
            if (profile == Profile.WATER ? wet : natural) flat++;
        }
        // The required count rounds up. With 25 samples INFANTRY needs ceil(25 * 0.8) = 20, and
        // VEHICLE needs all 25.
        if (flat < Math.ceil(n * profile.share)) return REJECT;
        int rise = 0;
        for (int r = 0; r < grid; r++) {
            for (int c = 0; c < grid; c++) {
                int i = r * grid + c;
                // Compare with the right and lower neighbours.
                if (c + 1 < grid) rise = Math.max(rise, Math.abs(surface[i] - surface[i + 1]));
                if (r + 1 < grid) rise = Math.max(rise, Math.abs(surface[i] - surface[i + grid]));
            }
        }
        // With half 16 and grid 5 the spacing is 8. A rise of 3 gives 0.375, which VEHICLE
        // accepts; a rise of 4 gives 0.5, which it rejects.
        double grade = rise / spacing;
        return profile.maxGrade >= 0.0 && grade > profile.maxGrade ? REJECT : grade;
    }

    /**
     * One creep step: move the mark toward the player only while farther than `stop`
     * (CREEP_STOP_SHARE of the radius), by at most CREEP_STEP.
     */
    public static double[] creep(double markX, double markZ, double playerX, double playerZ, int radius) {
        double dx = playerX - markX, dz = playerZ - markZ;
        double dist = Math.sqrt(dx * dx + dz * dz);
        double stop = CREEP_STOP_SHARE * radius;
        // The tiny-distance guard avoids dividing by zero when radius is 0 and the player stands on
        // the mark.
        if (dist <= stop || dist < 1e-6) return new double[]{markX, markZ};
        // The step never passes the stop distance. With radius 10 the stop is 8, so at distance 9
        // the mark moves 1 and lands exactly on it.
        double step = Math.min(CREEP_STEP, dist - stop);
        return new double[]{markX + dx / dist * step, markZ + dz / dist * step};
    }
}
