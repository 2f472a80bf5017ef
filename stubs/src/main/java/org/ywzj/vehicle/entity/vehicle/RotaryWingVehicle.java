// Stand-in for the ywzj vehicle mod's RotaryWingVehicle (not served by any registry).
package org.ywzj.vehicle.entity.vehicle;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.ywzj.vehicle.util.VectorUtil;
import org.ywzj.vehicle.vehicle.control.ControlUnit;

/**
 * A helicopter. The rotor spools up (power 0..100) while the engine runs; the collective (0..100)
 * sets the rotor thrust, 1.4 g at full collective and power; the hull tilts toward the control
 * unit's wanted pitch/yaw, and a forward tilt turns part of the thrust into forward drive.
 */
public class RotaryWingVehicle extends AbstractVehicle {
    private static final float MAX_TILT_PER_TICK = 3f;
    private static final float MAX_TURN_PER_TICK = 5f;

    /** Hover assist: bleeds off horizontal drift. */
    public boolean hoverMode;
    private float collectivePitch;
    private float power;

    public RotaryWingVehicle(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setCollectivePitch(float collective) {
        this.collectivePitch = Mth.m_14036_(collective, 0f, 100f);
    }

    public float getCollectivePitch() { return collectivePitch; }

    /** Rotor power, 0..100. */
    public float getPower() { return power; }

    @Override
    protected void drive() {
        ControlUnit c = controlUnit;
        boolean on = engineOn();
        power = on ? Math.min(100f, power + 2f) : Math.max(0f, power - 2f);
        if (c.up) setCollectivePitch(collectivePitch + 2f);
        if (c.down) setCollectivePitch(collectivePitch - 2f);
        float wantX = c.xRotKeep ? m_146909_() : c.xRot;
        float wantY = c.yRotKeep ? m_146908_() : c.yRot;
        if (c.leftYaw) wantY = m_146908_() - MAX_TURN_PER_TICK;
        if (c.rightYaw) wantY = m_146908_() + MAX_TURN_PER_TICK;
        m_146926_(m_146909_() + Mth.m_14036_(wantX - m_146909_(), -MAX_TILT_PER_TICK, MAX_TILT_PER_TICK));
        m_146922_(m_146908_() + Mth.m_14036_(Mth.m_14177_(wantY - m_146908_()), -MAX_TURN_PER_TICK, MAX_TURN_PER_TICK));
        if (power > 0) burn(power / 100f);

        double thrust = GRAVITY * 1.4 * (collectivePitch / 100.0) * (power / 100.0);
        double tilt = Math.toRadians(m_146909_());
        Vec3 fwd = VectorUtil.rotToVec(0, m_146908_());
        Vec3 v = m_20184_();
        double drag = hoverMode ? 0.8 : 0.96;
        double vx = v.f_82479_ * drag + fwd.f_82479_ * Math.sin(tilt) * thrust;
        double vz = v.f_82481_ * drag + fwd.f_82481_ * Math.sin(tilt) * thrust;
        double vy = v.f_82480_ * 0.96 + Math.cos(tilt) * thrust - GRAVITY;
        if (m_20096_()) {
            vx *= 0.5;
            vz *= 0.5;
            if (vy < 0) vy = 0;
        }
        moveBy(new Vec3(vx, vy, vz));
    }
}
