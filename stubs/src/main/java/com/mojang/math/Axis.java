// Stand-in for Minecraft 1.20.1 com.mojang.math.Axis (not served by any registry).
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis that turns angles into quaternions. */
@FunctionalInterface
public interface Axis {
    /** YP, ZP */
    Axis f_252436_ = r -> new Quaternionf().rotationY(r);
    Axis f_252403_ = r -> new Quaternionf().rotationZ(r);

    /** rotation(radians) */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees(degrees) */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_(degrees * ((float) Math.PI / 180F));
    }
}
