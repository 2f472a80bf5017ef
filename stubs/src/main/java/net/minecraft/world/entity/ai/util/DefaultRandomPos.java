// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.util.DefaultRandomPos (not served by any registry).
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Random walk targets for pathfinding mobs. */
public class DefaultRandomPos {
    /**
     * getPosAway(mob, horizontal, vertical, awayFrom): a random standable spot within range that
     * lies away from the given point (the best of 10 tries by walk value), or null.
     */
    @Nullable
    public static Vec3 m_148407_(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        Vec3 away = mob.m_20182_().m_82546_(awayFrom);
        RandomSource r = mob.m_217043_();
        BlockPos best = null;
        float bestValue = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < 10; i++) {
            int dx = r.m_188503_(2 * horizontal + 1) - horizontal;
            int dz = r.m_188503_(2 * horizontal + 1) - horizontal;
            if (dx * away.f_82479_ + dz * away.f_82481_ < 0) continue;
            int x = mob.m_146903_() + dx, z = mob.m_146907_() + dz;
            int y = mob.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (Math.abs(y - mob.m_146904_()) > vertical) continue;
            BlockPos p = new BlockPos(x, y, z);
            float v = mob.m_21692_(p);
            if (v > bestValue) { bestValue = v; best = p; }
        }
        return best == null ? null : Vec3.m_82539_(best);
    }
}
