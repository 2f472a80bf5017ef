// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.control.LookControl (not served by any registry).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Turns a mob's head (and pitch) toward a point, a little each tick. */
public class LookControl implements Control {
    protected final Mob f_24937_;
    protected float f_24938_;
    protected float f_24939_;
    protected int f_186068_;
    protected double f_24941_, f_24942_, f_24943_;

    public LookControl(Mob mob) { this.f_24937_ = mob; }

    /** setLookAt(vec) */
    public void m_24964_(Vec3 v) { m_24946_(v.f_82479_, v.f_82480_, v.f_82481_); }

    /** setLookAt(entity) */
    public void m_148051_(Entity e) { m_24960_(e, 10.0f, 40.0f); }

    /** setLookAt(entity, yMax, xMax): looks at the eyes of a living entity */
    public void m_24960_(Entity e, float yMax, float xMax) {
        double y = e instanceof LivingEntity ? e.m_20188_() : (e.m_20191_().f_82289_ + e.m_20191_().f_82292_) / 2.0;
        m_24950_(e.m_20185_(), y, e.m_20189_(), yMax, xMax);
    }

    /** setLookAt(x, y, z) */
    public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, 10.0f, 40.0f); }

    /** setLookAt(x, y, z, yMax, xMax) */
    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        // The shorter setLookAt forms pass fixed limits of 10 and 40 degrees; vanilla asks the mob
        // for its head rotation speed and maximum head pitch.
        this.f_24941_ = x; this.f_24942_ = y; this.f_24943_ = z;
        this.f_24938_ = yMax; this.f_24939_ = xMax;
        this.f_186068_ = 2;
    }

    /** isLookingAtTarget */
    public boolean m_186069_() { return f_186068_ > 0; }

    /** getWantedX, getWantedY, getWantedZ */
    public double m_24969_() { return f_24941_; }
    public double m_24970_() { return f_24942_; }
    public double m_24971_() { return f_24943_; }

    /** tick */
    public void m_8128_() {
        // Vanilla also zeroes the pitch before this step and afterwards clamps head yaw to the
        // body while navigating.
        if (f_186068_ > 0) {
            f_186068_--;
            double dx = f_24941_ - f_24937_.m_20185_();
            double dy = f_24942_ - f_24937_.m_20188_();
            double dz = f_24943_ - f_24937_.m_20189_();
            double h = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dy) > 1.0E-5 || Math.abs(h) > 1.0E-5) {
                float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
                float pitch = (float) -(Math.atan2(dy, h) * (180.0 / Math.PI));
                f_24937_.f_20885_ = m_24991_(f_24937_.f_20885_, yaw, f_24938_);
                f_24937_.m_146926_(m_24991_(f_24937_.m_146909_(), pitch, f_24939_));
            }
        } else {
            f_24937_.f_20885_ = m_24991_(f_24937_.f_20885_, f_24937_.f_20883_, 10.0f);
        }
    }
}
