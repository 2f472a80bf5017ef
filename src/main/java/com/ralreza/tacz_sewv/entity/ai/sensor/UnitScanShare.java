package com.ralreza.tacz_sewv.entity.ai.sensor;

import com.ralreza.tacz_sewv.bridge.IAcquisition;
import com.ralreza.tacz_sewv.config.SewvConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Per-mob reuse of entity scans: one enlarged {@code getEntitiesOfClass} query is stored on
 * the mob and later scans inside its box filter the stored list instead of querying again.
 */
public final class UnitScanShare {

	/** How many ticks a stored scan may be reused. */
	static final long TTL_TICKS = 10;

	/** How far the stored scan box is grown beyond the requested box. */
	static final double MARGIN = 8.0;

	private static final class Cache {
		final List<LivingEntity> list;
		final AABB box; // gather box
		final long at;

		Cache(final List<LivingEntity> list, final AABB box, final long at) {
			this.list = list;
			this.box = box;
			this.at = at;
		}
	}

	private UnitScanShare() {
	}

	public static boolean enabled() {
		try {
			return SewvConfig.SEM_SCAN_SHARE.get();
		} catch (IllegalStateException unbaked) {
			return false; // config not baked yet
		}
	}

	/**
	 * Entities of {@code cls} intersecting {@code box} that pass {@code predicate}, served from
	 * the stored scan when it is fresh and covers the box; the mob itself is never included then.
	 */
	public static <T extends LivingEntity> List<T> candidates(final Mob mob, final Level level,
			final Class<T> cls, final AABB box, final Predicate<? super T> predicate) {
		if (!enabled() || !(mob instanceof IAcquisition cacheHolder)) {
			// The direct query applies only the predicate, so on this path the mob itself can be
			// returned.
			return level.m_6443_(cls, box, predicate);
		}
		long now = level.m_46467_();
		// Anything other than a Cache in the holder counts as no cache.
		Cache cache = cacheHolder.sewv$getScanCache() instanceof Cache c ? c : null;
		// Re-scan when there is no cache, when it is 10+ ticks old (stored at 100, reused through
		// 109), when the clock went backwards, or when the box pokes out of the gather box.
		if (cache == null || now - cache.at >= TTL_TICKS || now < cache.at
				|| !contains(cache.box, box)) {
			AABB gather = box.m_82400_(MARGIN);
			// Gathering all LivingEntity with only self excluded, and no predicate, lets calls
			// with any class or predicate share one scan.
			cache = new Cache(level.m_6443_(LivingEntity.class, gather, e -> e != mob), gather, now);
			cacheHolder.sewv$setScanCache(cache);
		}
		// A new list is built each call, so callers never receive the stored list.
		List<T> out = new ArrayList<>();
		for (LivingEntity e : cache.list) {
			// The gather box is larger than the request, so intersection with the requested box is
			// re-checked.
			if (!cls.isInstance(e) || !e.m_20191_().m_82381_(box)) continue;
			T t = cls.cast(e);
			if (predicate.test(t)) out.add(t);
		}
		return out;
	}

	/** Full containment — a box that pokes out of the cached gather must re-scan. */
	static boolean contains(AABB outer, AABB inner) {
		// Shared edges count as contained.
		return outer.f_82288_ <= inner.f_82288_ && outer.f_82289_ <= inner.f_82289_
				&& outer.f_82290_ <= inner.f_82290_ && outer.f_82291_ >= inner.f_82291_
				&& outer.f_82292_ >= inner.f_82292_ && outer.f_82293_ >= inner.f_82293_;
	}
}
