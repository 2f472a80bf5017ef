package com.ralreza.tacz_sewv.entity.ai.core;

import java.util.Arrays;

/**
 * Per-unit memo of "will this shot reach the target?", kept in fixed arrays indexed by seat.
 *
 * <p>An out-of-range seat is never cached: {@link #lookup} misses and {@link #store} ignores it.
 */
public final class LineOfFireCache {

    /** The cache answer is unknown — recompute by raycasting. */
    public static final int MISS = 0;
    /** The previous shot's ray was clear. */
    public static final int HIT_CLEAR = 1;
    /** The previous shot's ray was blocked. */
    public static final int HIT_BLOCKED = 2;

    /** Number of seat slots. */
    static final int SLOTS = 16;

    private long[] tick;      // Long.MIN_VALUE == empty
    private int[] shooter;
    private int[] target;
    private boolean[] blocked;

    /**
     * Look up the memoised answer. {@link #MISS} when empty, expired, or for a different
     * shooter/target pair.
     *
     * @param seat       the operator's seat; an out-of-range seat always misses.
     * @param shooterId  the shooter's id.
     * @param targetId   the target entity's id.
     * @param now        current tick.
     * @param ttl        maximum age in ticks.
     */
    public int lookup(int seat, int shooterId, int targetId, long now, int ttl) {
        // The four arrays are allocated together, so a null tick means nothing was ever stored.
        if (tick == null || seat < 0 || seat >= SLOTS) return MISS;
        // Check for the empty marker before subtracting: now minus Long.MIN_VALUE overflows to a
        // negative age, which would look fresh. With tick 100 and ttl 5, now 104 hits and now 105
        // misses; a ttl of zero or less always misses.
        if (tick[seat] == Long.MIN_VALUE || now - tick[seat] >= ttl) return MISS;
        if (shooter[seat] != shooterId || target[seat] != targetId) return MISS;
        return blocked[seat] ? HIT_BLOCKED : HIT_CLEAR;
    }

    /** Record an answer. Arrays are allocated lazily so units that never shoot pay nothing. */
    public void store(int seat, int shooterId, int targetId, long now, boolean isBlocked) {
        if (seat < 0 || seat >= SLOTS) return;
        if (tick == null) {
            tick = new long[SLOTS];
            Arrays.fill(tick, Long.MIN_VALUE);
            shooter = new int[SLOTS];
            target = new int[SLOTS];
            blocked = new boolean[SLOTS];
        }
        // One entry per seat: a new store replaces whatever pair the seat held.
        tick[seat] = now;
        shooter[seat] = shooterId;
        target[seat] = targetId;
        blocked[seat] = isBlocked;
    }
}
