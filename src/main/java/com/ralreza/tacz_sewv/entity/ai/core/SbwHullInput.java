/*
 * Adapts an SBW vehicle to HullInput, with every member reading from or writing to the one wrapped
 * vehicle, so drive flags set through setInputs take effect on that vehicle directly.
 */
package com.ralreza.tacz_sewv.entity.ai.core;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.world.entity.Entity;

import org.joml.Vector3f;

/**
 * {@link HullInput} for SBW {@link VehicleEntity} hulls.
 * <p>Drive inputs are plain setters on the hull.</p>
 */
public final class SbwHullInput implements HullInput {
    private final VehicleEntity vehicle;

    public SbwHullInput(VehicleEntity vehicle) {
        this.vehicle = vehicle;
    }

    /** The underlying SBW vehicle. */
    public VehicleEntity vehicle() {
        return vehicle;
    }

    @Override
    public Entity hull() {
        // Returns the same object as vehicle(), only typed as a plain Entity.
        return vehicle;
    }

    @Override
    public void setInputs(boolean forward, boolean backward, boolean left, boolean right) {
        // Each flag is written as given, so opposing flags such as forward and backward can both
        // be set.
        vehicle.setForwardInputDown(forward);
        vehicle.setBackInputDown(backward);
        vehicle.setLeftInputDown(left);
        vehicle.setRightInputDown(right);
    }

    @Override
    public Vector3f forwardDirection() {
        return vehicle.getForwardDirection();
    }
}
