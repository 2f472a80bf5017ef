// Stand-in for the ywzj vehicle mod's VectorUtil (not served by any registry).
package org.ywzj.vehicle.util;

import net.minecraft.world.phys.Vec3;

/** Rotation helpers. */
public final class VectorUtil {
    private VectorUtil() {}

    /** Unit look vector of a pitch/yaw pair in degrees (Minecraft convention: yaw 0 faces +Z). */
    public static Vec3 rotToVec(float xRot, float yRot) {
        double p = Math.toRadians(xRot);
        double y = Math.toRadians(yRot);
        double h = Math.cos(p);
        return new Vec3(-Math.sin(y) * h, -Math.sin(p), Math.cos(y) * h);
    }
}
