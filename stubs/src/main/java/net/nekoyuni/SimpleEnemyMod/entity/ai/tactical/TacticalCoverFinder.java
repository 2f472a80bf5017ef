// Stand-in for the SEM mod's TacticalCoverFinder (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.ai.tactical;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Finds a standing spot with a solid block between it and the threat, or, failing that, an
 * evasion spot away from the threat. Searches are rationed per game tick.
 */
public final class TacticalCoverFinder {

    /** Cover searches allowed per level per game tick. */
    public static final int SEARCHES_PER_TICK = 4;
    private static final int EVADE_DISTANCE = 6;

    private static long slotTick = Long.MIN_VALUE;
    private static int slotsUsed;

    private TacticalCoverFinder() {}

    /** Outcome of a search: a position (null when none) and whether it is cover or evasion. */
    public record CoverSearchResult(@Nullable BlockPos position, boolean isCover) {
        public boolean hasPosition() {
            return position != null;
        }
    }

    /** Takes one of this tick's search slots; false when they are used up. */
    public static boolean tryAcquireCoverSearchSlot(AbstractUnit unit) {
        long now = unit.m_9236_().m_46467_();
        if (now != slotTick) {
            slotTick = now;
            slotsUsed = 0;
        }
        if (slotsUsed >= SEARCHES_PER_TICK) return false;
        slotsUsed++;
        return true;
    }

    public static CoverSearchResult findCoverOrEvasion(AbstractUnit unit, LivingEntity threat, int radius) {
        Level level = unit.m_9236_();
        BlockPos origin = unit.getCoverSearchOrigin() != null ? unit.getCoverSearchOrigin() : unit.m_20183_();
        Vec3 threatPos = new Vec3(threat.m_20185_(), threat.m_20188_(), threat.m_20189_());
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos p = origin.m_7918_(dx, dy, dz);
                    if (!canStand(level, p) || !covered(level, p, threatPos)) continue;
                    double d = p.m_123331_(origin);
                    if (d < bestDist) {
                        bestDist = d;
                        best = p;
                    }
                }
            }
        }
        if (best != null) return new CoverSearchResult(best, true);
        // No cover: step away from the threat, on standable ground if there is any.
        Vec3 away = new Vec3(unit.m_20185_() - threat.m_20185_(), 0, unit.m_20189_() - threat.m_20189_());
        double len = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
        if (len < 1.0e-3) return new CoverSearchResult(null, false);
        int ex = (int) Math.round(unit.m_20185_() + away.f_82479_ / len * EVADE_DISTANCE);
        int ez = (int) Math.round(unit.m_20189_() + away.f_82481_ / len * EVADE_DISTANCE);
        BlockPos base = new BlockPos(ex, unit.m_20183_().m_123342_(), ez);
        for (int dy = 0; dy <= 3; dy++) {
            if (canStand(level, base.m_7918_(0, dy, 0))) return new CoverSearchResult(base.m_7918_(0, dy, 0), false);
            if (canStand(level, base.m_7918_(0, -dy, 0))) return new CoverSearchResult(base.m_7918_(0, -dy, 0), false);
        }
        return new CoverSearchResult(null, false);
    }

    /** Air at feet and head, a solid block below. */
    static boolean canStand(Level level, BlockPos p) {
        return level.m_8055_(p).m_60795_() && level.m_8055_(p.m_7494_()).m_60795_()
                && solid(level, p.m_7495_());
    }

    private static boolean solid(Level level, BlockPos p) {
        var s = level.m_8055_(p);
        return !s.m_60795_() && s.m_60815_();
    }

    /** A solid block one step toward the threat, at feet or head height. */
    static boolean covered(Level level, BlockPos p, Vec3 threat) {
        double dx = threat.f_82479_ - (p.m_123341_() + 0.5);
        double dz = threat.f_82481_ - (p.m_123343_() + 0.5);
        int sx = Math.abs(dx) >= Math.abs(dz) * 0.5 ? (int) Math.signum(dx) : 0;
        int sz = Math.abs(dz) >= Math.abs(dx) * 0.5 ? (int) Math.signum(dz) : 0;
        if (sx == 0 && sz == 0) return false;
        BlockPos step = p.m_7918_(sx, 0, sz);
        return solid(level, step) || solid(level, step.m_7494_());
    }
}
