// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.targeting.TargetingConditions (not served by any registry).
package net.minecraft.world.entity.ai.targeting;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Tests whether one entity may target another: alive, not allied, in line of sight. */
public class TargetingConditions {
    private final boolean isCombat;
    private boolean checkLineOfSight = true;
    private boolean testInvisible = true;

    private TargetingConditions(boolean combat) { this.isCombat = combat; }

    /** forCombat */
    public static TargetingConditions m_148352_() { return new TargetingConditions(true); }

    /** ignoreLineOfSight */
    public TargetingConditions m_148355_() { this.checkLineOfSight = false; return this; }

    /** ignoreInvisibilityTesting */
    public TargetingConditions m_26893_() { this.testInvisible = false; return this; }

    /** test(targeter, target) */
    public boolean m_26885_(@Nullable LivingEntity targeter, LivingEntity target) {
        if (targeter == target || !target.m_6084_() || target.m_5833_()) return false;
        if (isCombat && !target.m_142066_()) return false;
        if (targeter == null) return true;
        if (isCombat && targeter.m_7307_(target)) return false;
        if (checkLineOfSight && targeter instanceof Mob mob && !mob.m_21574_().m_148306_(target)) return false;
        return true;
    }
}
