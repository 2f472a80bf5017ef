package com.ralreza.tacz_sewv.client.perf;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.PerfFlags;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side LOD policy for {@link VehicleEntity} movement: a vehicle that is
 * resting on the ground or far from the camera may skip its client move, unless
 * it is local to this client (a drone, or ridden / viewed by the player).
 */
public final class VehicleClientLod {

    /** Squared-length threshold for horizontal motion and frame delta at rest. */
    static final double REST_EPS_SQR = 1.0e-6;

    private VehicleClientLod() {}

    /**
     * Whether this client should always advance {@code vehicle}: drones, the
     * vehicle the player rides, and the vehicle the camera entity is or rides.
     */
    public static boolean isLocal(VehicleEntity vehicle) {
        // Drones are always local, whoever is controlling them.
        if (vehicle instanceof DroneEntity) return true;
        Minecraft mc = Minecraft.m_91087_();
        // The player is riding it.
        Entity player = mc.f_91074_;
        if (player != null && player.m_20201_() == vehicle) return true;
        Entity view = mc.m_91288_();
        // This covers a camera entity that is the vehicle itself or rides it.
        return view != null && (view == vehicle || view.m_20201_() == vehicle);
    }

    /**
     * True when the hull is grounded and not moving &mdash; horizontal motion and
     * the position delta since the previous tick are both near zero.
     */
    public static boolean atRest(VehicleEntity vehicle) {
        Vec3 motion = vehicle.m_20184_();
        return atRest(vehicle.m_20096_(), motion.f_82479_, motion.f_82481_,
                vehicle.m_20185_() - vehicle.f_19854_,
                vehicle.m_20186_() - vehicle.f_19855_,
                vehicle.m_20189_() - vehicle.f_19856_);
    }

    /**
     * Pure core of {@link #atRest(VehicleEntity)}: grounded AND squared horizontal
     * motion and squared frame delta within {@link #REST_EPS_SQR}. Vertical motion
     * is not tested, only the vertical delta.
     */
    static boolean atRest(boolean onGround, double vx, double vz,
                          double dx, double dy, double dz) {
        if (!onGround) return false;
        // Vertical velocity is ignored, so residual y motion on a grounded hull still allows rest;
        // only the vertical position delta is tested.
        if (vx * vx + vz * vz > REST_EPS_SQR) return false;
        // A tick delta of 0.0005 on x gives 2.5e-7 ≤ 1e-6, which is at rest. A delta of 0.002
        // gives 4e-6, which is moving.
        return dx * dx + dy * dy + dz * dz <= REST_EPS_SQR;
    }

    /**
     * True when the vehicle is beyond {@link PerfFlags#vehicleFarSimDistance()} from
     * the camera. Disabled (distance {@code <= 0}) and camera-less frames read as
     * "near" via {@link CameraDistance}'s guards.
     */
    public static boolean far(VehicleEntity vehicle) {
        int distance = PerfFlags.vehicleFarSimDistance();
        // Returning early skips the camera lookup entirely when the far check is off.
        if (distance <= 0) return false;
        return CameraDistance.beyond(vehicle.m_20185_(), vehicle.m_20186_(), vehicle.m_20189_(), distance);
    }

    /**
     * Never for a local vehicle ({@link #isLocal}); otherwise {@link #atRest} (when
     * {@link PerfFlags#vehicleRestSkip()} is on) OR {@link #far}.
     */
    public static boolean skipMove(VehicleEntity vehicle) {
        // The local check comes first, so a vehicle the player rides or views is never skipped,
        // even when resting or far.
        if (isLocal(vehicle)) return false;
        // The rest skip ignores distance, and the far check still applies when the rest flag is
        // off.
        if (PerfFlags.vehicleRestSkip() && atRest(vehicle)) return true;
        return far(vehicle);
    }

    public static boolean beyondListener(double x, double y, double z, int distance) {
        // This passes straight through, so the same disabled and no-camera guards apply.
        return CameraDistance.beyond(x, y, z, distance);
    }

    static boolean beyond(Vec3 from, double x, double y, double z, int distance) {
        return CameraDistance.beyond(from, x, y, z, distance);
    }
}
