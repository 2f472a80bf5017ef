package com.ralreza.tacz_sewv.entity.ai.core;

import com.ralreza.tacz_sewv.config.SewvConfig;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

/**
 * Per-level budget on path searches per tick.
 *
 * <p>Searches are not dropped but <b>spread</b>: a search that misses the budget is deferred to a
 * later tick, and one that has waited long enough runs regardless.
 *
 * <p>State is kept per {@link Level}.
 */
public final class PathBudget {

    private static final class Slot {
        long tick = Long.MIN_VALUE;
        int used;
    }

    /**
     * Weak keys let an unloaded level's slot be dropped.
     */
    private static final Map<Level, Slot> SLOTS = new WeakHashMap<>();

    private PathBudget() {}

    /**
     * The throttle's decision, split out from state so it can be tested without a {@link Level}
     * or a Minecraft bootstrap. {@code lowPriority} searches get half the budget; a search that
     * has waited {@code maxWait} ticks (twice that for low priority) runs regardless.
     */
    public static boolean decide(int used, int limit, long waited, int maxWait, boolean lowPriority) {
        if (limit <= 0) return true;
        // 2L keeps the doubling from overflowing int.
        long bound = lowPriority ? 2L * maxWait : maxWait;
        if (waited >= bound) return true;
        // Integer division: a limit of 1 gives low priority 0 slots, so those searches run only
        // after waiting 2 * maxWait. A limit of 5 gives 2.
        int slots = lowPriority ? limit / 2 : limit;
        return used < slots;
    }

    /**
     * Reserve a search for this tick, or return {@code false} to defer it.
     *
     * @param waitingSince the tick the caller started waiting, or {@link Long#MIN_VALUE} if unknown
     * @param lowPriority  whether the search only gets the reduced budget
     */
    public static boolean tryAcquire(Level level, long waitingSince, boolean lowPriority) {
        final int limit;
        final int maxWait;
        try {
            limit = SewvConfig.PATH_SEARCHES_PER_TICK.get();
            maxWait = SewvConfig.PATH_MAX_WAIT_TICKS.get();
        } catch (Throwable unbaked) {
            // With config unavailable, searches are never throttled.
            return true;
        }
        if (limit <= 0) return true; // throttling disabled

        long now = level.m_46467_();
        Slot slot = SLOTS.computeIfAbsent(level, l -> new Slot());
        // The count resets whenever game time differs from the stored tick, including when time
        // goes backwards.
        if (slot.tick != now) {
            slot.tick = now;
            slot.used = 0;
        }
        // An unknown or future start counts as no wait.
        long waited = waitingSince == Long.MIN_VALUE || waitingSince > now ? 0L : now - waitingSince;
        if (!decide(slot.used, limit, waited, maxWait, lowPriority)) {
            return false;
        }
        // Searches forced through by waiting also use up the budget.
        slot.used++;
        return true;
    }
}
