package com.ralreza.tacz_sewv.entity.ai.sensor;

import com.ralreza.tacz_sewv.bridge.IAcquisition;
import com.ralreza.tacz_sewv.config.SewvConfig;

import java.util.Arrays;

import net.minecraft.world.entity.LivingEntity;

/**
 * Server-side line-of-sight cache: a per-entity tick-stamped ring of recent sight answers,
 * kept in {@code sewv$losCache}. Enabled via {@link SewvConfig#SEM_LOS_CACHE_TICKS};
 * {@code <= 0} disables (calls always miss).
 *
 * Record layout: {@code long[13]} = 4 slots × {@code [targetId, tick, seen(0/1)]} + cursor
 * at index 12. Only the target's {@code m_19879_()} id is stored.
 */
public final class SemLosCache {
	static final int SLOTS = 4;
	private static final long EMPTY = Long.MIN_VALUE;

	private static long hits;
	private static long misses;

	private SemLosCache() {}

	/**
	 * Empty slots hold Long.MIN_VALUE, which an int id widened to long can never equal, so an
	 * empty slot never matches. The cursor at index 12 starts at slot 0.
	 */
	public static long[] newRing() {
		long[] ring = new long[SLOTS * 3 + 1];
		Arrays.fill(ring, EMPTY);
		ring[SLOTS * 3] = 0;
		return ring;
	}

	/** Configured TTL in ticks; 0 when the config isn't baked yet. */
	static int ticks() {
		try {
			return SewvConfig.SEM_LOS_CACHE_TICKS.get();
		} catch (IllegalStateException unbaked) {
			return 0;
		}
	}

	/**
	 * The cached sight answer (0/1) for this observer→target pair, or -1 on miss
	 * (feature off, target not cached, or stale).
	 */
	public static int lookup(LivingEntity observer, LivingEntity target) {
		int ticks = ticks();
		if (ticks <= 0 || !(observer instanceof IAcquisition cacheHolder)) return -1;
		int found = find(cacheHolder.sewv$losCache(), target.m_19879_(), observer.m_9236_().m_46467_(), ticks);
		if (found >= 0) hits++;
		else misses++;
		return found;
	}

	public static void store(LivingEntity observer, LivingEntity target, boolean seen) {
		int ticks = ticks();
		if (ticks <= 0 || !(observer instanceof IAcquisition cacheHolder)) return;
		put(cacheHolder.sewv$losCache(), target.m_19879_(), observer.m_9236_().m_46467_(), seen);
	}

	static int find(long[] ring, long id, long now, int ticks) {
		for (int i = 0; i < SLOTS; i++) {
			int o = i * 3;
			if (ring[o] == id) {
				long age = now - ring[o + 1];
				// Entries younger than the TTL are hits, so with ticks=5 an answer stored at tick
				// 100 serves ticks 100–104. A negative age, when the clock runs backwards, is a
				// miss.
				return (age >= 0 && age < ticks) ? (int) ring[o + 2] : -1;
			}
		}
		return -1;
	}

	static void put(long[] ring, long id, long now, boolean seen) {
		int slot = -1;
		for (int i = 0; i < SLOTS; i++) {
			// Reusing the slot keeps each id in at most one slot, which find relies on when it
			// returns the first match.
			if (ring[i * 3] == id) { slot = i; break; }
		}
		if (slot < 0) {
			// No slot for this id: overwrite the slot under the cursor and advance it round-robin,
			// 3 → 0. The oldest insert is evicted, not the least recently read.
			slot = (int) ring[SLOTS * 3];
			ring[SLOTS * 3] = (slot + 1) % SLOTS;
		}
		int o = slot * 3;
		ring[o] = id;
		ring[o + 1] = now;
		ring[o + 2] = seen ? 1 : 0;
	}

	/**
	 * Counter summary (hits, misses, reuse share, configured ticks). Resets the counters.
	 */
	public static String snapshotAndReset() {
		long total = hits + misses;
		String out = "semLos hits=" + hits + " misses=" + misses
				+ " (" + (total == 0 ? 0 : Math.round(100.0 * hits / total)) + "% reused, ticks=" + ticks() + ")";
		hits = 0;
		misses = 0;
		return out;
	}
}
