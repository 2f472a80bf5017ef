package com.ralreza.tacz_sewv.compat.lv;

import com.ralreza.tacz_sewv.entity.ai.core.HullInput;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;
import org.ywzj.vehicle.util.VectorUtil;
import org.ywzj.vehicle.vehicle.control.ControlUnit;

/** A {@link HullInput} that writes the shared {@link LvSteering} model onto an LV hull's control
 * state and reads its heading off the hull. */
final class LvHullInput implements HullInput {

    private final AbstractVehicle hull;
    private final LvSteering.Kind kind;

    LvHullInput(AbstractVehicle hull, LvSteering.Kind kind) {
        this.hull = hull;
        this.kind = kind;
    }

    @Override
    public Entity hull() {
        return hull;
    }

    @Override
    public void setInputs(boolean forward, boolean back, boolean left, boolean right) {
        LvSteering.Keys k = LvSteering.translate(kind, forward, back, left, right, forwardSpeed());
        ControlUnit c = hull.controlUnit;
        c.forward = k.forward();
        c.backward = k.backward();
        c.left = k.left();
        c.right = k.right();
        // The handbrake is carried on the control unit's up key.
        c.up = k.handbrake();
    }

    @Override
    public Vector3f forwardDirection() {
        // Only yaw is used and y is zeroed, so the heading stays flat while the hull pitches.
        Vec3 d = VectorUtil.rotToVec(0, hull.m_146908_());
        return new Vector3f((float) d.f_82479_, 0, (float) d.f_82481_);
    }

    /** Signed speed along the nose, from the hull's own motion. */
    private double forwardSpeed() {
        // Pitch is included here, so motion along a climbing or diving nose still counts. The
        // value is negative when the hull moves backwards.
        return hull.m_20184_().m_82526_(
                VectorUtil.rotToVec(hull.m_146909_(), hull.m_146908_()));
    }

    /** Crew-driven kinds only; {@link LvHulls.Kind#ROTARY} is rejected. */
    static LvSteering.Kind steeringKind(LvHulls.Kind kind) {
        return switch (kind) {
            case WHEELED -> LvSteering.Kind.WHEELED;
            case TRACKED -> LvSteering.Kind.TRACKED;
            case VESSEL -> LvSteering.Kind.VESSEL;
            // Callers must filter out ROTARY before asking, because this throws rather than
            // returning a value.
            case ROTARY -> throw new IllegalArgumentException(
                    "rotorcraft are flown by LvRotorGoal, not steered by keys");
        };
    }
}
