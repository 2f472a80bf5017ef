// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.control.MoveControl (not served by any registry).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Turns a mob toward a wanted position and sets its walking speed. */
public class MoveControl implements Control {
    protected final Mob f_24974_;
    protected double f_24975_, f_24976_, f_24977_;
    protected double f_24978_;
    protected Operation f_24981_ = Operation.WAIT;

    public MoveControl(Mob mob) { this.f_24974_ = mob; }

    /** hasWanted */
    public boolean m_24995_() { return f_24981_ == Operation.MOVE_TO; }

    /** getSpeedModifier */
    public double m_24999_() { return f_24978_; }

    /** setWantedPosition(x, y, z, speed) */
    public void m_6849_(double x, double y, double z, double speed) {
        this.f_24975_ = x; this.f_24976_ = y; this.f_24977_ = z;
        this.f_24978_ = speed;
        if (f_24981_ != Operation.JUMPING) f_24981_ = Operation.MOVE_TO;
    }

    /** getWantedX, getWantedY, getWantedZ */
    public double m_25000_() { return f_24975_; }
    public double m_25001_() { return f_24976_; }
    public double m_25002_() { return f_24977_; }

    /** tick: face the wanted position and walk at speed × MOVEMENT_SPEED; stop when reached */
    public void m_8126_() {
        if (f_24981_ == Operation.MOVE_TO) {
            f_24981_ = Operation.WAIT;
            double dx = f_24975_ - f_24974_.m_20185_();
            double dz = f_24977_ - f_24974_.m_20189_();
            double dy = f_24976_ - f_24974_.m_20186_();
            if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
                f_24974_.m_21564_(0.0f);
                return;
            }
            float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
            f_24974_.m_146922_(m_24991_(f_24974_.m_146908_(), yaw, 90.0f));
            f_24974_.m_5618_(f_24974_.m_146908_());
            float speed = (float) (f_24978_ * f_24974_.m_21133_(Attributes.f_22279_));
            double horiz = Math.sqrt(dx * dx + dz * dz);
            f_24974_.m_7910_((float) Math.min(speed, horiz));
            if (dy > f_24974_.m_274421_() && horiz < Math.max(1.0f, f_24974_.m_20205_())
                    || f_24974_.f_19862_ && f_24974_.m_20096_()) {
                f_24974_.m_21569_().m_24901_();
            }
        } else {
            f_24974_.m_21564_(0.0f);
        }
    }

    /** What the control is doing. */
    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }
}
