package com.ralreza.tacz_sewv.flight;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.heli.physics.McPose;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketFlightPose;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Keeps one flight model and its SBW hull in step. The model state is in blocks and seconds; the
 * hull moves itself by its per-tick motion, so the pose is published as the motion that carries
 * the hull onto the model position (terrain collision stays SBW's), plus the yaw, pitch and roll.
 * Clients get the roll, which SBW does not sync, in a {@link PacketFlightPose}.
 */
public final class HullStateBridge {
    /** The hull counts as diverged once it is this far (squared blocks) from the model. */
    private static final double DIVERGED_SQ = 1.0;
    /** A roll change (degrees) worth a message before the heartbeat. */
    private static final float ROLL_SEND_DEG = 0.5f;

    /** The hull moved on its own (parked on SBW's engine) since the model last flew it. */
    private boolean stale;
    private float sentRoll = Float.NaN;

    /**
     * True when the hull has left the model: it was parked since the last flight, or it ended
     * the tick away from the model position (blocked, pushed, teleported).
     */
    public boolean reconcile(VehicleEntity hull, Vector3d p, Vector3d v) {
        boolean diverged = stale
                || p.distanceSquared(hull.m_20185_(), hull.m_20186_(), hull.m_20189_()) > DIVERGED_SQ
                || !Double.isFinite(v.lengthSquared());
        stale = false;
        return diverged;
    }

    /** The hull is on the ground under SBW's engine; the next flight starts from the hull. */
    public void parked(VehicleEntity hull) {
        stale = true;
    }

    /** Model state from the hull: position, motion (blocks/tick to blocks/s), attitude; no spin. */
    public void reseat(VehicleEntity hull, Vector3d p, Vector3d v, Quaterniond q, Vector3d w) {
        p.set(hull.m_20185_(), hull.m_20186_(), hull.m_20189_());
        Vec3 dm = hull.m_20184_();
        v.set(dm.f_82479_ * 20.0, dm.f_82480_ * 20.0, dm.f_82481_ * 20.0);
        McPose.fromEuler(hull.m_146908_(), hull.m_146909_(), hull.getRoll(), q);
        w.zero();
        stale = false;
    }

    /** Hull attitude from the model, and the motion that lands it on the model position. */
    public void publishPose(VehicleEntity hull, Vector3d p, Quaterniond q, boolean heartbeat) {
        McPose.Euler e = McPose.toEuler(q, null);
        hull.m_146922_((float) e.yawDeg());
        hull.m_146926_((float) e.pitchDeg());
        float roll = (float) e.rollDeg();
        hull.setZRot(roll);
        // SBW adds its gravity to the motion after the engine; it is added back here so the
        // hull's own move ends on the model position.
        double lift = hull.m_20068_() || hull.m_20096_() ? 0.0 : hull.computed().getGravity();
        hull.m_20334_(p.x - hull.m_20185_(), p.y - hull.m_20186_() + lift, p.z - hull.m_20189_());
        if (heartbeat || Float.isNaN(sentRoll) || Math.abs(roll - sentRoll) > ROLL_SEND_DEG) {
            sentRoll = roll;
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> hull),
                    new PacketFlightPose(hull.m_19879_(), roll, false));
        }
    }

    /** Tell clients the model let go of the hull: they stop drawing the recorded roll. */
    public static void sendRelease(VehicleEntity hull) {
        if (hull.m_9236_().m_5776_()) return;
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> hull),
                new PacketFlightPose(hull.m_19879_(), Float.NaN, true));
    }
}
