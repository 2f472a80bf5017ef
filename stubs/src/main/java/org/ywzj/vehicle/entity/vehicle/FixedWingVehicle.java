// Stand-in for the ywzj vehicle mod's FixedWingVehicle (not served by any registry).
package org.ywzj.vehicle.entity.vehicle;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.ywzj.vehicle.util.VectorUtil;
import org.ywzj.vehicle.vehicle.control.ControlUnit;

/**
 * An aeroplane: forward/backward set the throttle, left/right bank the heading, the control
 * unit's wanted pitch sets the climb; it flies along its nose once past take-off speed
 * (60% of top speed) and sinks below it.
 */
public class FixedWingVehicle extends AbstractVehicle {
    public FixedWingVehicle(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void drive() {
        ControlUnit c = controlUnit;
        boolean on = engineOn();
        float max = data.getMaxSpeed();
        if (on && c.forward) speed = Math.min(max, speed + max / 40f);
        else if (c.backward || !on) speed = Math.max(0f, speed - max / 40f);
        float steer = (on && c.right ? 1f : 0f) - (on && c.left ? 1f : 0f);
        m_146922_(m_146908_() + steer * data.getTurnRate());
        m_146926_(m_146909_() + Mth.m_14036_(c.xRot - m_146909_(), -2f, 2f));
        if (on) burn(speed / max + 0.1f);
        boolean flying = speed >= max * 0.6f;
        Vec3 dir = VectorUtil.rotToVec(flying ? m_146909_() : 0f, m_146908_());
        double vy = flying ? dir.f_82480_ * speed : (m_20096_() ? 0 : m_20184_().f_82480_ - GRAVITY);
        moveBy(new Vec3(dir.f_82479_ * speed, vy, dir.f_82481_ * speed));
    }
}
