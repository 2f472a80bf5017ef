// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.PathfinderMob (not served by any registry).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** A mob that walks by paths. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** getWalkTargetValue: flat ground scores alike */
    public float m_21692_(BlockPos pos) { return 0.0f; }

    /** isPathFinding */
    public boolean m_21691_() { return !m_21573_().m_26571_(); }
}
