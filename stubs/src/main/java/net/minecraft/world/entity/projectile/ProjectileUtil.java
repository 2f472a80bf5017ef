// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.projectile.ProjectileUtil (not served by any registry).
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Ray tests against entities. */
public final class ProjectileUtil {
    private ProjectileUtil() { }

    /**
     * getEntityHitResult(shooter, from, to, box, filter, maxDistSqr): the nearest entity in box
     * (matching filter) whose inflated box the segment from-to meets, within maxDistSqr.
     */
    @Nullable
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        double best = maxDistSqr;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : shooter.m_9236_().m_6249_(shooter, box, filter)) {
            AABB bb = e.m_20191_().m_82400_(e.m_6143_());
            Optional<Vec3> clip = bb.m_82371_(from, to);
            if (bb.m_82390_(from)) {
                if (best >= 0.0) { hit = e; at = clip.orElse(from); best = 0.0; }
            } else if (clip.isPresent()) {
                double d = from.m_82557_(clip.get());
                if (d < best || best == 0.0 && hit == null) {
                    if (e.m_20201_() == shooter.m_20201_() && !e.canRiderInteract()) {
                        if (best == 0.0) { hit = e; at = clip.get(); }
                    } else {
                        hit = e; at = clip.get(); best = d;
                    }
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }
}
