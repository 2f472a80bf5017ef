/*
 * Sizes a mob's pathfinding node budget to each move: both moveTo overloads measure the distance,
 * turn it into a multiplier, set it on the navigation for one path request, then reset it in a
 * finally block.
 */
package com.ralreza.tacz_sewv.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

/**
 * Scales the vanilla pathfinding node budget to the distance of each move.
 */
public final class NavBudget {
    static final double NODES_PER_BLOCK = 24;
    static final double NODES_BASE = 128;
    static final float MIN_MULT = 0.25f;

    private NavBudget() {}

    public static float multiplier(double distance, double followRange) {
        double full = Math.max(1.0, followRange) * 16.0;
        double wanted = Math.max(0.0, distance) * NODES_PER_BLOCK + NODES_BASE;
        // Wanted nodes over full budget, clamped to [0.25, 1]; e.g. follow range 32 gives 512, a
        // 5-block move wants 248, so about 0.48.
        return (float) Math.max(MIN_MULT, Math.min(1.0, wanted / full));
    }

    public static boolean moveTo(Mob mob, Entity target, double speed) {
        PathNavigation nav = mob.m_21573_();
        nav.m_26529_(multiplier(mob.m_20270_(target), followRange(mob)));
        // The reset runs even when path creation throws.
        try { return nav.m_5624_(target, speed); }
        finally { nav.m_26566_(); }
    }

    public static boolean moveTo(Mob mob, double x, double y, double z, double speed) {
        PathNavigation nav = mob.m_21573_();
        double dx = x - mob.m_20185_(), dy = y - mob.m_20186_(), dz = z - mob.m_20189_();
        nav.m_26529_(multiplier(Math.sqrt(dx*dx + dy*dy + dz*dz), followRange(mob)));
        try { return nav.m_26519_(x, y, z, speed); }
        finally { nav.m_26566_(); }
    }

    private static double followRange(Mob mob) {
        return mob.m_21133_(Attributes.f_22277_);
    }
}
