// Stand-in for the SEM mod's TacticalNavigationHelper (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Route helpers for units that cannot walk straight to where they want to be. */
public final class TacticalNavigationHelper {

    private static final int SEARCH_XZ = 16;
    private static final int SEARCH_Y = 4;

    private TacticalNavigationHelper() {}

    /**
     * Sends the mob to the foot of the ladder that makes the shortest detour toward the target.
     * False when no ladder is near.
     */
    public static boolean tryLadderRoute(Mob mob, Vec3 target, double speed) {
        Level level = mob.m_9236_();
        BlockPos at = mob.m_20183_();
        BlockPos best = null;
        double bestCost = Double.MAX_VALUE;
        for (int dx = -SEARCH_XZ; dx <= SEARCH_XZ; dx++) {
            for (int dz = -SEARCH_XZ; dz <= SEARCH_XZ; dz++) {
                for (int dy = -SEARCH_Y; dy <= SEARCH_Y; dy++) {
                    BlockPos p = at.m_7918_(dx, dy, dz);
                    if (level.m_8055_(p).m_60734_() != Blocks.f_50155_) continue;
                    // Only the foot of a ladder.
                    if (level.m_8055_(p.m_7495_()).m_60734_() == Blocks.f_50155_) continue;
                    double cost = Math.sqrt(p.m_123331_(at))
                            + Math.sqrt(target.m_82531_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5));
                    if (cost < bestCost) {
                        bestCost = cost;
                        best = p;
                    }
                }
            }
        }
        if (best == null) return false;
        return mob.m_21573_().m_26519_(best.m_123341_() + 0.5, best.m_123342_(), best.m_123343_() + 0.5, speed);
    }
}
