package com.ralreza.tacz_sewv.entity.ai.support;

/**
 * Pure distance-tier LOD policy for unit combat AI.
 * No Minecraft / Forge imports — trivially unit-testable.
 *
 * {@link #FULL} (near or exempt units) runs every vanilla stride; {@link #MID} / {@link #FAR}
 * run at their configured strides via {@link #due}.
 */
public final class UnitLodPolicy {
    private UnitLodPolicy() {}

    public static final byte FULL = 0;
    public static final byte MID = 1;
    public static final byte FAR = 2;

    /** Stride a unit runs at when not throttled. */
    public static final int VANILLA_STRIDE = 2;
    /** Upper bound for a configured stride. */
    public static final int MAX_STRIDE = 16;

    /**
     * Tier from the nearest player's squared distance.
     *
     * @param nearestPlayerDistSq nearest player's planar distance²; Double.MAX_VALUE if none
     * @param near near band edge in blocks
     * @param far far band edge in blocks
     * @param exempt true for units that are never throttled
     * @param hasPlayer false when there is no player to measure against
     */
    public static byte tierFor(double nearestPlayerDistSq, double near, double far,
                               boolean exempt, boolean hasPlayer) {
        if (exempt || !hasPlayer) {
            return FULL;
        }
        // Example: near 200 and far 100 give f = 200. Anything closer than 200 is FULL and the
        // rest is FAR, with no MID band.
        double f = Math.max(near, far); // config may invert; widen, never collapse a band
        // The comparisons are strict, so a unit exactly at the near edge is MID.
        if (nearestPlayerDistSq < near * near) {
            return FULL;
        }
        if (nearestPlayerDistSq < f * f) {
            return MID;
        }
        return FAR;
    }

    /** Clamps a stride to [VANILLA_STRIDE, MAX_STRIDE] and rounds odd values up to even. */
    public static int normaliseStride(int stride) {
        int s = Math.max(VANILLA_STRIDE, Math.min(MAX_STRIDE, stride));
        // The result is always even and within [2, 16]. Examples: 5 becomes 6, 17 becomes 16, and
        // 0 becomes 2. MAX_STRIDE is even, so rounding up never exceeds it.
        return (s & 1) == 0 ? s : s + 1;
    }

    /** Throttle stride for a tier; FULL runs at the vanilla stride. */
    public static int strideFor(byte tier, int midStride, int farStride) {
        return switch (tier) {
            case MID -> midStride;
            // FAR never runs more often than MID.
            case FAR -> Math.max(midStride, farStride);
            // FULL and any unknown tier value fall back to VANILLA_STRIDE.
            default -> VANILLA_STRIDE;
        };
    }

    /**
     * The throttle gate: run the heavy AI on this stride tick. The per-id phase offset spreads
     * units across the cycle so a whole tier doesn't run on one tick.
     */
    public static boolean due(int serverTick, int id, int stride) {
        // floorMod keeps the result non-negative even if tick + id wraps negative. stride must be
        // positive; normaliseStride guarantees at least 2.
        return Math.floorMod(serverTick + id, stride) == 0;
    }
}
