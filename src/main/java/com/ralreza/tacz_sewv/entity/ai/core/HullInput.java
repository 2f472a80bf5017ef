package com.ralreza.tacz_sewv.entity.ai.core;

import net.minecraft.world.entity.Entity;

import org.joml.Vector3f;

/**
 * Seam for controlling one hull's throttle directly.
 * {@link #setInputs} sets the desired key state; {@link #release} drops all
 * throttle.
 */
public interface HullInput {

    /** The hull entity this controls. */
    Entity hull();

    void setInputs(boolean forward, boolean backward, boolean left, boolean right);

    /** Forward direction of the hull's facing. */
    Vector3f forwardDirection();

    /**
     * Clears all four inputs in one call, so implementations only need to provide setInputs.
     */
    default void release() {
        setInputs(false, false, false, false);
    }
}
