package com.ralreza.tacz_sewv.heli.physics;

import javax.annotation.Nullable;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;

/**
 * Minecraft pose angles of a body-to-world rotation. Body axes: x left, y up, z nose. Yaw 0 faces
 * +Z and grows toward -X; a positive pitch is nose down; a positive roll drops the right wing.
 * The rotation is yaw about world Y, then pitch about body X, then roll about the nose.
 */
public final class McPose {

    /** Yaw, pitch and roll in degrees. */
    public static final class Euler {
        private double yaw, pitch, roll;

        public double yawDeg() { return yaw; }

        public double pitchDeg() { return pitch; }

        public double rollDeg() { return roll; }
    }

    private McPose() {}

    /** The pose angles of {@code q}, written into {@code dest} (a new one when null). */
    public static Euler toEuler(Quaterniondc q, @Nullable Euler dest) {
        Euler e = dest != null ? dest : new Euler();
        double x = q.x(), y = q.y(), z = q.z(), w = q.w();
        // Nose (body z), and the heights of the left (body x) and up (body y) axes.
        double fx = 2.0 * (x * z + w * y), fy = 2.0 * (y * z - w * x), fz = 1.0 - 2.0 * (x * x + y * y);
        double ly = 2.0 * (x * y + w * z), uy = 1.0 - 2.0 * (x * x + z * z);
        e.yaw = Math.toDegrees(StrictMath.atan2(-fx, fz));
        e.pitch = Math.toDegrees(StrictMath.asin(Math.max(-1.0, Math.min(1.0, -fy))));
        e.roll = Math.toDegrees(StrictMath.atan2(ly, uy));
        return e;
    }

    /** The rotation of the pose angles (degrees), canonical hemisphere w >= 0. */
    public static Quaterniond fromEuler(double yawDeg, double pitchDeg, double rollDeg, Quaterniond dest) {
        dest.rotationY(Math.toRadians(-yawDeg)).rotateX(Math.toRadians(pitchDeg)).rotateZ(Math.toRadians(rollDeg));
        if (dest.w < 0) dest.set(-dest.x, -dest.y, -dest.z, -dest.w);
        return dest;
    }
}
