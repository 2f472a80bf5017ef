package com.ralreza.tacz_sewv.client.perf;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Camera-relative distance checks shared by the client LOD gates
 * (vehicle far-sim, gun-attachment LOD).
 * <p>
 * {@link #beyond(Vec3, double, double, double, int)} is the pure core;
 * {@link #beyond(double, double, double, int)} is the thin live-camera wrapper with the
 * disabled (distance <= 0) and no-camera guards folded in.
 */
public final class CameraDistance {

    private CameraDistance() {}

    /** True when (x,y,z) is strictly beyond {@code distance} from the live camera. */
    public static boolean beyond(double x, double y, double z, int distance) {
        // A distance of 0 or less disables the check: the result is always "not beyond".
        if (distance <= 0) return false;
        return beyond(cameraPos(), x, y, z, distance);
    }

    /** True => the draw's view-space origin is beyond {@code distance} from the eye. */
    public static boolean viewSpaceBeyond(Matrix4f modelView, int distance) {
        if (distance <= 0) return false;
        // In JOML, m30/m31/m32 are the translation column, which is the draw origin in eye space.
        // The eye is at (0,0,0).
        float x = modelView.m30();
        float y = modelView.m31();
        float z = modelView.m32();
        // This is a strict comparison on squares, so no sqrt is needed. An origin at (3,4,0) with
        // distance 5 gives 25 > 25, which is false.
        return (x * x + y * y + z * z) > (float) distance * distance;
    }

    /** Pure core: squared-distance test against an explicit anchor. Null anchor => false. */
    static boolean beyond(Vec3 from, double x, double y, double z, int distance) {
        if (from == null) return false;
        double dx = x - from.f_82479_;
        double dy = y - from.f_82480_;
        double dz = z - from.f_82481_;
        // The cast happens before multiplying, so distance squared is computed in double and
        // cannot overflow int.
        return (dx * dx + dy * dy + dz * dz) > (double) distance * distance;
    }

    /**
     * The render camera position, or null if the camera is not initialized yet.
     * A null position reads as "not beyond" in {@link #beyond}.
     */
    static Vec3 cameraPos() {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        return camera.m_90593_() ? camera.m_90583_() : null;
    }
}
