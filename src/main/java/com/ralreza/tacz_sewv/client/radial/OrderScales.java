package com.ralreza.tacz_sewv.client.radial;

import javax.annotation.Nullable;

/**
 * Client-side live values for the wheel's adjustable order scales (Patrol/Search/Altitude/Hold/Cease-Fire).
 *
 * <p>Each adjustable leaf maps to a {@link Scale} via {@link #forPipeline}, and scrolling {@link #step}s its value by
 * the scale's granule. The granule (min/max/step/initial) is encoded on the enum.
 */
public final class OrderScales {

    private OrderScales() {}

    /** An order's scale + its step granule (coarse = {@link #COARSE} × {@code step}). */
    public enum Scale {
        //          min     max    step initial
        PATROL   (  48,   1024,   16,     256),
        SEARCH   (  48,   1024,   16,     256),
        ALTITUDE (  30,     50,    5,      35),
        HOLD     (   0,    120,   10,     0),
        CEASE_FIRE(  0,    120,   10,     0);

        public final int min;
        public final int max;
        public final int step;
        final int initial;

        Scale(int min, int max, int step, int initial) {
            this.min = min;
            this.max = max;
            this.step = step;
            this.initial = initial;
        }

        /** {@code value}'s position along the scale's span (0..1, linear), for the dial marker. */
        public float fraction(int value) {
            // A zero-width scale reports 1 instead of dividing by zero; e.g. PATROL at 256 gives
            // 208 / 976 ≈ 0.21. Values outside min..max are not clamped here.
            return max == min ? 1f : (value - min) / (float) (max - min);
        }
    }

    /**
     * Sized from values(), indexed by ordinal, so adding or reordering scales needs no change
     * here.
     */
    private static final int[] VALUES = new int[Scale.values().length];
    /** Coarse multiplier on {@link Scale#step}; changes the magnitude only, never the sign. */
    public static final int COARSE = 4;

    static {
        // Initials are clamped, so a table initial outside min..max still starts in range.
        for (Scale s : Scale.values()) VALUES[s.ordinal()] = clamp(s, s.initial);
    }

    public static int get(Scale s) { return VALUES[s.ordinal()]; }

    public static int patrolRadius() { return get(Scale.PATROL); }

    public static int searchRadius() { return get(Scale.SEARCH); }

    public static int heliAltitude() { return get(Scale.ALTITUDE); }

    /**
     * Applies one scroll step: {@code coarse} = {@link #COARSE} × step in the {@code dir}ection (sign only), clamped.
     * Returns {@code true} if the value actually changed.
     */
    public static boolean step(Scale s, int dir, boolean coarse) {
        int before = VALUES[s.ordinal()];
        VALUES[s.ordinal()] = stepped(s, before, dir, coarse);
        // False when the value was already pinned at an end and the step had no effect.
        return VALUES[s.ordinal()] != before;
    }

    /** The pure next-value for a scroll step, clamped to the scale's ends. */
    static int stepped(Scale s, int value, int dir, boolean coarse) {
        // e.g. PATROL 256 coarse up is 256 + 4 × 16 = 320; from 1000 it clamps to 1024. ALTITUDE
        // 30 stepping down stays 30.
        return clamp(s, value + Integer.signum(dir) * s.step * (coarse ? COARSE : 1));
    }

    static int clamp(Scale s, int value) {
        return Math.max(s.min, Math.min(s.max, value));
    }

    /** The scale an order-leaf pipeline id keys to, or {@code null} if it has none. */
    @Nullable
    public static Scale forPipeline(String pipelineId) {
        return switch (pipelineId) {
            case "quick_patrol" -> Scale.PATROL;
            case "quick_search" -> Scale.SEARCH;
            case "quick_takeoff" -> Scale.ALTITUDE;
            case "quick_cover_hold" -> Scale.HOLD;
            case "quick_cease_fire" -> Scale.CEASE_FIRE;
            // Ids without an adjustable scale yield null rather than throwing.
            default -> null;
        };
    }
}
