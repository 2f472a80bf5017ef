package com.ralreza.tacz_sewv.procedural.events;

/**
 * The distance band procedural events are drawn from, clamped to the radius the
 * server actually simulates around a player.
 */
public record EventBand(int min, int max) {

    /* Share of the outer edge the inner edge falls back to when the band collapses. */
    static final double NEAR_SHARE = 0.60D;

    /**
     * Smallest width kept between the near and far edges when the far edge is clamped.
     */
    static final int MIN_WIDTH = 16;

    public static EventBand clamp(int min, int max, int radius) {
        return clamp(min, max, radius, 0);
    }

    /**
     * @param reach a traversal allowance, subtracted from the radius in quadrature;
     * the result never drops below 32.
     */
    public static EventBand clamp(int min, int max, int radius, int reach) {
        // Example: radius 112 and reach 48 give sqrt(12544 - 2304) ≈ 101. When reach is at least
        // radius, the result becomes 32.
        if (radius > 0 && reach > 0) {
            double inner = Math.sqrt(Math.max(0.0D,
                    (double) radius * radius - (double) reach * reach));
            radius = Math.max(32, (int) inner);
        }
        // Reversed bounds are swapped, not rejected.
        int lo = Math.min(min, max);
        int hi = Math.max(min, max);
        if (radius <= 0) return new EventBand(lo, hi);
        hi = Math.min(hi, radius);
        /* When the clamp leaves the band narrower than MIN_WIDTH, pull the near
         * edge in and keep at least MIN_WIDTH of width. */
        if (lo > hi - MIN_WIDTH) lo = Math.min(lo, (int) (hi * NEAR_SHARE));
        // When hi is below MIN_WIDTH, lo becomes 0 and the band is narrower than MIN_WIDTH.
        lo = Math.max(0, Math.min(lo, hi - MIN_WIDTH));
        return new EventBand(lo, hi);
    }

    /** The simulated radius in blocks: the smaller of view and simulation distance,
     * less one chunk, and at least 32. */
    public static int simulatedRadius(int viewChunks, int simulationChunks) {
        // Example: view 10 and simulation 8 give 8 * 16 - 16 = 112 blocks.
        return Math.max(32, Math.min(viewChunks, simulationChunks) * 16 - 16);
    }
}
