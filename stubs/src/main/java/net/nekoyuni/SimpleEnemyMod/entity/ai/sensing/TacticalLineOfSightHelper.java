// Stand-in for the SEM mod's TacticalLineOfSightHelper (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.ai.sensing;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Eye-to-eye sight checks of units, with see-through foliage and soft obstacles. */
public final class TacticalLineOfSightHelper {

    /** Step along the sight line for the block walk, in blocks. */
    private static final double STEP = 0.25;

    private TacticalLineOfSightHelper() {}

    private static Vec3 eye(LivingEntity e) {
        return new Vec3(e.m_20185_(), e.m_20188_(), e.m_20189_());
    }

    /** True when no colliding block lies between the two eyes. */
    public static boolean hasColliderLineOfSight(LivingEntity observer, LivingEntity target) {
        Level level = observer.m_9236_();
        BlockHitResult hit = level.m_45547_(new ClipContext(eye(observer), eye(target),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, observer));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    /**
     * True when every block on the line is air or does not occlude (leaves, glass, plants):
     * soft obstacles are seen through.
     */
    public static boolean hasSoftObstacleTransparentLineOfSight(LivingEntity observer, LivingEntity target) {
        Level level = observer.m_9236_();
        Vec3 from = eye(observer);
        Vec3 to = eye(target);
        double dist = from.m_82554_(to);
        int steps = (int) Math.ceil(dist / STEP);
        BlockPos last = null;
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            BlockPos p = BlockPos.m_274561_(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t,
                    from.f_82480_ + (to.f_82480_ - from.f_82480_) * t,
                    from.f_82481_ + (to.f_82481_ - from.f_82481_) * t);
            if (p.equals(last)) continue;
            last = p;
            BlockState state = level.m_8055_(p);
            if (!state.m_60795_() && state.m_60815_()) return false;
        }
        return true;
    }

    /** Sight through foliage: either nothing collides, or only soft obstacles are in the way. */
    public static boolean hasFoliageTransparentLineOfSight(LivingEntity observer, LivingEntity target) {
        if (observer == null || target == null || observer.m_9236_() != target.m_9236_()) return false;
        return hasColliderLineOfSight(observer, target)
                || hasSoftObstacleTransparentLineOfSight(observer, target);
    }
}
