package com.ralreza.tacz_sewv.entity.ai.support;

/**
 * Spreads fire cadence per shooter/target pair so shooters with equal
 * intervals don't all fire on the same tick. A pure function of the two ids,
 * so nothing is stored per entity.
 */
public final class FireRhythm {
    /** Lower bound of the stretch factor. */
    static final double MIN = 1.0;
    /** Largest fraction by which an interval can grow. */
    static final double SPAN = 0.25;

    private FireRhythm() {}

    /** The base interval stretched onto the pair's own beat, never shortened. */
    public static int stretch(int intervalTicks, int shooterId, int targetId) {
        // Zero or negative intervals are returned unchanged.
        if (intervalTicks <= 0) return intervalTicks;
        // Knuth's multiplicative scatter, so adjacent ids land far apart.
        double h = ((shooterId * 31 + targetId) * 0x9E3779B9 >>> 16) / 65536.0;
        // The hash h lies in [0, 1), so the interval grows by at most SPAN. For example, 20 ticks
        // with h = 0.5 gives round(22.5) = 23.
        return (int) Math.max(intervalTicks, Math.round(intervalTicks * (1.0 + SPAN * h)));
    }
}
