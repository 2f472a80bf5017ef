// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.navigation.PathNavigation (not served by any registry).
package net.minecraft.world.entity.ai.navigation;

import java.util.List;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Moves a mob along a path. No terrain search is run: a path is the straight line to its
 * target block (one node), walked through the mob's MoveControl at the given speed modifier.
 */
public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    @Nullable protected Path f_26496_;
    protected double f_26497_;
    private float maxVisitedNodesMultiplier = 1.0f;
    @Nullable private BlockPos targetPos;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /** setMaxVisitedNodesMultiplier, resetMaxVisitedNodesMultiplier */
    public void m_26529_(float m) { this.maxVisitedNodesMultiplier = m; }
    public void m_26566_() { this.maxVisitedNodesMultiplier = 1.0f; }

    /** getMaxVisitedNodesMultiplier (how far a search may look) */
    public float getMaxVisitedNodesMultiplier() { return maxVisitedNodesMultiplier; }

    /** getTargetPos */
    @Nullable
    public BlockPos m_26567_() { return targetPos; }

    /** createPath(pos, accuracy): the straight path to pos */
    @Nullable
    public Path m_7864_(BlockPos pos, int accuracy) {
        if (pos == null) return null;
        this.targetPos = pos;
        Node n = new Node(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return new Path(List.of(n), pos, true);
    }

    /** createPath(x, y, z, accuracy) */
    @Nullable
    public final Path m_26524_(double x, double y, double z, int accuracy) {
        return m_7864_(BlockPos.m_274561_(x, y, z), accuracy);
    }

    /** createPath(entity, accuracy) */
    @Nullable
    public Path m_6570_(Entity e, int accuracy) { return m_7864_(e.m_20183_(), accuracy); }

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) {
        return m_26536_(m_26524_(x, y, z, 1), speed);
    }

    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity e, double speed) {
        Path p = m_6570_(e, 1);
        return p != null && m_26536_(p, speed);
    }

    /** moveTo(path, speed) */
    public boolean m_26536_(@Nullable Path path, double speed) {
        if (path == null) {
            this.f_26496_ = null;
            return false;
        }
        this.f_26496_ = path;
        this.f_26497_ = speed;
        if (path.m_77392_()) {
            this.f_26496_ = null;
            return false;
        }
        return true;
    }

    /** setSpeedModifier */
    public void m_26517_(double speed) { this.f_26497_ = speed; }

    /** getPath */
    @Nullable
    public Path m_26570_() { return f_26496_; }

    /** isDone */
    public boolean m_26571_() { return f_26496_ == null || f_26496_.m_77392_(); }

    /** isInProgress */
    public boolean m_26572_() { return !m_26571_(); }

    /** stop */
    public void m_26573_() { this.f_26496_ = null; }

    /** recomputePath: plans the current path to its target again */
    public void m_26565_() {
        if (m_26572_() && targetPos != null) m_26536_(m_7864_(targetPos, 0), f_26497_);
    }

    /** isStableDestination */
    public boolean m_6342_(BlockPos pos) { return f_26495_.m_8055_(pos.m_7495_()).m_280555_(); }

    /** tick: advance past reached nodes, steer toward the next one */
    public void m_7638_() {
        if (m_26571_()) return;
        Node next = f_26496_.m_77375_(f_26496_.m_77399_());
        double nx = next.f_77271_ + 0.5, nz = next.f_77273_ + 0.5;
        double dx = nx - f_26494_.m_20185_(), dz = nz - f_26494_.m_20189_();
        double reach = Math.max(0.5, f_26494_.m_20205_() / 2.0 + 0.25);
        if (dx * dx + dz * dz < reach * reach && Math.abs(next.f_77272_ - f_26494_.m_20186_()) < 1.5) {
            f_26496_.m_77374_();
            if (f_26496_.m_77392_()) {
                m_26573_();
                return;
            }
            next = f_26496_.m_77375_(f_26496_.m_77399_());
            nx = next.f_77271_ + 0.5;
            nz = next.f_77273_ + 0.5;
        }
        f_26494_.m_21566_().m_6849_(nx, next.f_77272_, nz, f_26497_);
    }

    /** getTempMobPos */
    protected Vec3 m_7475_() { return f_26494_.m_20182_(); }
}
