package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.TaczSewv;
import com.ralreza.tacz_sewv.util.WarnOnce;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.tactical.TacticalCoverFinder;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Runs SEM's cover search from a given origin, against the unit's live target or, without
 * one, against a proxy standing at the threat point.
 */
public final class CoverHoldSearch {
    private CoverHoldSearch() {}

    /**
     * @param cover {@code true} when the spot is cover found by SEM; {@code false} when it is
     *              the search origin, held in the open
     */
    public record Result(BlockPos spot, boolean cover) {}

    public static void clearAll() {
        PROXIES.clear();
    }

    /**
     * Runs {@code findCoverOrEvasion} from {@code origin}. Returns the cover spot found, or
     * {@code origin} in the open when there is none or the search fails; {@code null} when no
     * search slot is free.
     */
    @Nullable
    public static Result search(AbstractUnit unit, BlockPos origin, Vec3 threatPoint) {
        // This returns null rather than an open result so the caller can tell a busy search apart
        // from one that found no cover.
        if (!TacticalCoverFinder.tryAcquireCoverSearchSlot(unit)) {
            return null; // no search slot free
        }
        // Scan against the live target if there is one, otherwise against the proxy.
        LivingEntity live = unit.m_5448_();
        // A dead or absent target falls back to the proxy, so the scan always has something to
        // scan against.
        LivingEntity threat = live != null && live.m_6084_()
                ? live : proxy(unit.m_9236_(), threatPoint);
        // The unit's own search origin is borrowed for this call and restored in finally, even
        // when the search returns early or throws.
        BlockPos before = unit.getCoverSearchOrigin();
        try {
            unit.setCoverSearchOrigin(origin);
            TacticalCoverFinder.CoverSearchResult result =
                    TacticalCoverFinder.findCoverOrEvasion(unit, threat, CoverHoldOrders.FOOT_SEARCH_RADIUS);
            // Evasion results and results without a position count as no cover, and the unit holds
            // the origin in the open.
            if (result != null && result.hasPosition() && result.isCover()) {
                return new Result(result.position().m_7949_(), true);
            }
        } catch (Throwable t) {
            WarnOnce.warn(TaczSewv.LOGGER, "cover_hold_search",
                    "Cover and Hold: SEM cover search failed, units will hold in the open", t);
        } finally {
            unit.setCoverSearchOrigin(before);
        }
        return new Result(origin, false);
    }

    /**
     * Weak keys let an entry go once its Level is no longer strongly referenced elsewhere. A
     * single stand per level is moved on every call, so its position is valid only for the current
     * search.
     */
    private static final Map<Level, WeakReference<ArmorStand>> PROXIES = new WeakHashMap<>();

    /** One armor stand per level, moved so that its eyes are at {@code at}. */
    private static LivingEntity proxy(Level level, Vec3 at) {
        WeakReference<ArmorStand> ref = PROXIES.get(level);
        ArmorStand stand = ref != null ? ref.get() : null;
        if (stand == null) {
            stand = new ArmorStand(EntityType.f_20529_, level);
            PROXIES.put(level, new WeakReference<>(stand));
        }
        // Lowering by the stand's eye height puts its eyes, not its feet, at the threat point.
        stand.m_6034_(at.f_82479_, at.f_82480_ - stand.m_20192_(), at.f_82481_);
        return stand;
    }
}
