// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.control.JumpControl (not served by any registry).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Makes a mob jump on the next tick when asked. */
public class JumpControl implements Control {
    private final Mob mob;
    protected boolean f_24897_;

    public JumpControl(Mob mob) { this.mob = mob; }

    /** jump */
    public void m_24901_() { this.f_24897_ = true; }

    /** tick: a jump from the ground gives 0.42 upward speed */
    public void m_8124_() {
        if (f_24897_ && mob.m_20096_()) {
            mob.m_20334_(mob.m_20184_().f_82479_, 0.42, mob.m_20184_().f_82481_);
            mob.m_6853_(false);
        }
        f_24897_ = false;
    }
}
