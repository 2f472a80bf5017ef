// Stand-in for the SEM mod's CommanderRayTrace (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.client.util;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The entity the commander looks at. */
public final class CommanderRayTrace {

    /** Margin around an entity's box that still counts as a hit. */
    public static final double PICK_MARGIN = 0.3;

    private CommanderRayTrace() {}

    /** The nearest entity hit by the look ray within range, not past the first block hit. */
    @Nullable
    public static Entity rayTraceEntity(Player player, double range) {
        Vec3 from = new Vec3(player.m_20185_(), player.m_20188_(), player.m_20189_());
        Vec3 look = player.m_20252_(1.0f);
        Vec3 to = from.m_82520_(look.f_82479_ * range, look.f_82480_ * range, look.f_82481_ * range);
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double limit = block.m_6662_() == HitResult.Type.MISS ? range * range : from.m_82557_(block.m_82450_());
        AABB sweep = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0);
        Entity best = null;
        double bestDist = limit;
        for (Entity e : player.m_9236_().m_6249_(player, sweep, x -> !x.m_5833_() && x.m_6087_())) {
            Optional<Vec3> hit = e.m_20191_().m_82400_(PICK_MARGIN).m_82371_(from, to);
            if (hit.isEmpty()) continue;
            double d = from.m_82557_(hit.get());
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }
}
