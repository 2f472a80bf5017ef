// Stand-in for the SBW mod's VehicleEngineUtils (not served by any registry).
package com.atsuishio.superbwarfare.entity.vehicle.utils;

import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineInfo;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.world.phys.Vec3;

/** Engines of flying vehicles. */
public final class VehicleEngineUtils {

    private VehicleEngineUtils() {}

    /**
     * Fixed-wing flight from the pilot's inputs: forward/back set the throttle (power 0 to 3),
     * left/right bank and turn, up/down pitch; the wings lift once past take-off speed.
     */
    public static void aircraftEngine(VehicleEntity vehicle, EngineInfo.Aircraft engine) {
        boolean fuelled = vehicle.getMaxEnergy() <= 0 || vehicle.getEnergy() > 0;
        float power = vehicle.getPower();
        if (vehicle.forwardInputDown()) power += 0.05f;
        if (vehicle.backInputDown()) power -= 0.05f;
        power = fuelled ? Math.max(0.0f, Math.min(3.0f, power)) : Math.max(0.0f, power - 0.05f);
        vehicle.setPower(power);
        vehicle.setEngineStart(power > 0);
        vehicle.setEngineStartOver(power > 0);
        if (power > 0) vehicle.burn(engine);

        float turn = (vehicle.leftInputDown() ? -1 : 0) + (vehicle.rightInputDown() ? 1 : 0);
        vehicle.setZRot(vehicle.getRoll() + (turn * 30.0f - vehicle.getRoll()) * 0.1f);
        vehicle.m_146922_(vehicle.m_146908_() + vehicle.getRoll() * 0.1f);
        float pitchInput = (vehicle.upInputDown() ? -1 : 0) + (vehicle.downInputDown() ? 1 : 0);
        vehicle.m_146926_(Math.max(-45.0f, Math.min(45.0f, vehicle.m_146909_() + pitchInput * 2.0f)));

        Vec3 dm = vehicle.m_20184_();
        double speed = Math.sqrt(dm.f_82479_ * dm.f_82479_ + dm.f_82481_ * dm.f_82481_ + dm.f_82480_ * dm.f_82480_);
        double target = engine.getMaxSpeed() * power / 3.0;
        speed += Math.max(-engine.getAcceleration(), Math.min(engine.getAcceleration(), target - speed));
        Vec3 dir = Vec3.m_82498_(vehicle.m_146909_(), vehicle.m_146908_());
        double lift = speed >= engine.getTakeoffSpeed() ? vehicle.computed().getGravity() : 0.0;
        vehicle.m_20334_(dir.f_82479_ * speed, dir.f_82480_ * speed + lift, dir.f_82481_ * speed);
        if (engine.getHasGear()) {
            vehicle.setGearUp(!vehicle.m_20096_() && speed >= engine.getTakeoffSpeed());
            float want = vehicle.getGearUp() ? 1.0f : 0.0f;
            vehicle.setSynchedGearRot(vehicle.getSynchedGearRot() + (want - vehicle.getSynchedGearRot()) * 0.1f);
            vehicle.setGearRot(vehicle.getSynchedGearRot() * engine.getGearRotateAngle());
        }
        vehicle.setPropellerRot(vehicle.getPropellerRot() + power * 0.5f);
    }

    /** An unpiloted plane in the air circles at its height, slowly losing speed. */
    public static void aircraftLoiter(VehicleEntity vehicle) {
        vehicle.setZRot(vehicle.getRoll() + (20.0f - vehicle.getRoll()) * 0.1f);
        vehicle.m_146922_(vehicle.m_146908_() + 2.0f);
        vehicle.m_146926_(vehicle.m_146909_() * 0.9f);
        Vec3 dm = vehicle.m_20184_();
        double speed = Math.sqrt(dm.f_82479_ * dm.f_82479_ + dm.f_82481_ * dm.f_82481_) * 0.995;
        Vec3 dir = Vec3.m_82498_(0.0f, vehicle.m_146908_());
        vehicle.m_20334_(dir.f_82479_ * speed, vehicle.computed().getGravity() * Math.min(1.0, speed / 0.8), dir.f_82481_ * speed);
    }
}
