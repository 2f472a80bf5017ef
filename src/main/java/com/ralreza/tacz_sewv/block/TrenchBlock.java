package com.ralreza.tacz_sewv.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Trench and foxhole terrain edits. A player's edit changes the ground under routes already
 * planned, so mobs walking a path near the edit plan it again.
 */
public final class TrenchBlock {
    /** How far from the edit, in blocks, a walking mob re-plans its route. */
    private static final double REPLAN_RADIUS = 48.0;

    private TrenchBlock() {}

    public static void onPlayerTopologyEdit(Level level, BlockPos pos) {
        onPlayerTopologyEdit(level, pos, pos);
    }

    /** An edit spanning the box from {@code from} to {@code to}, both inclusive. */
    public static void onPlayerTopologyEdit(Level level, BlockPos from, BlockPos to) {
        // Routes are server state; the client keeps none.
        if (level.f_46443_) return;
        AABB box = new AABB(Math.min(from.m_123341_(), to.m_123341_()), Math.min(from.m_123342_(), to.m_123342_()),
                Math.min(from.m_123343_(), to.m_123343_()), Math.max(from.m_123341_(), to.m_123341_()) + 1,
                Math.max(from.m_123342_(), to.m_123342_()) + 1, Math.max(from.m_123343_(), to.m_123343_()) + 1)
                .m_82400_(REPLAN_RADIUS);
        for (Mob mob : level.m_45976_(Mob.class, box)) {
            // Only a mob still walking a path has a route to refresh.
            if (mob.m_21573_().m_26572_()) mob.m_21573_().m_26565_();
        }
    }
}
