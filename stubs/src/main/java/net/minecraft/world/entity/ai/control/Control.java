// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.control.Control (not served by any registry).
package net.minecraft.world.entity.ai.control;

/** A mob control (move, look, jump). */
public interface Control {
    /** rotlerp: turn from a toward b by at most max degrees */
    default float m_24991_(float from, float to, float max) {
        float d = net.minecraft.util.Mth.m_14177_(to - from);
        if (d > max) d = max;
        if (d < -max) d = -max;
        return from + d;
    }
}
