package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.joml.Vector3f;

/**
 * The airborne counterpart of {@link RappelSupport}: a rotor- or plane-borne
 * hull facing a vehicle target, or over the point of a paratroop order, drops its
 * eligible riders out below the airframe under a parachute, one at a time or two abreast.
 *
 * <p>The queue freezes at trigger time, so riders who boarded mid-sequence
 * stay aboard.
 */
public final class AirDropSequence {

    private static final double DROP_BELOW = 2.0;
    private static final long COOLDOWN_TICKS = 200L;
    /** Health floor for opening the doors over a vehicle target. */
    private static final float MIN_HEALTH_FRACTION = 0.5F;
    /** Downward speed given to each rider on exit. */
    private static final double FALL_SPEED = -0.7;

    /**
     * Holds ids, not entity references, so each exit looks the rider up again.
     */
    private int[] queue;  // entity ids frozen at trigger; null = inactive
    private int head;
    private boolean paired;
    private int side;     // -1/+1 exit side for unpaired sequences
    private double fwdX;
    private double fwdZ;
    private DismountGeometry.Footprint footprint;
    private long nextExitAt;
    /**
     * The minimum value means the first check never waits.
     */
    private long cooldownUntil = Long.MIN_VALUE;

    public boolean active() {
        return queue != null;
    }

    /** Does dropping outrank rappelling for this hull right now? Pure gates
     *  only: rider eligibility and the cooldown live in {@link #tick}. */
    public static boolean outranksRappel(VehicleEntity hull, @Nullable LivingEntity target) {
        if (target == null || !target.m_6084_()) return false;
        return CarrierRules.dropOutranksRappel(
                HullFacts.carrierKindOf(hull) == HullFacts.CarrierKind.ROTOR,
                VehicleWeapons.classifyTarget(target) == VehicleWeapons.TargetCategory.VEHICLE,
                heightAboveGround(hull),
                SewvConfig.AIR_DROP_MIN_ALTITUDE.get());
    }

    /** Advances the drop sequence, starting one when the gate opens over the pilot's armoured target. */
    public void tick(AbstractUnit pilot, VehicleEntity hull) {
        LivingEntity target = active() ? null : pilot.m_5448_();
        boolean live = target != null && target.m_6084_();
        step(pilot, hull, live ? target.m_20182_() : null,
                live && VehicleWeapons.classifyTarget(target) == VehicleWeapons.TargetCategory.VEHICLE,
                SewvConfig.AIR_DROP_RADIUS.get());
    }

    /** Advances an ordered drop (paratroop): the same sequence, starting once the hull is within
     *  {@code radius} blocks of (x, z), whatever the pilot fights. */
    public void tickOver(AbstractUnit pilot, VehicleEntity hull, double x, double z, double radius) {
        step(pilot, hull, new Vec3(x, hull.m_20186_(), z), true, radius);
    }

    /** {@code at}: the point the drop is aimed at (null: none); {@code armour}: whether it opens the gate. */
    private void step(AbstractUnit pilot, VehicleEntity hull, @Nullable Vec3 at, boolean armour, double radius) {
        long now = pilot.m_9236_().m_46467_();
        if (!active()) {
            // One cooldown covers both a finished sequence and a trigger that found no eligible
            // riders.
            if (now < cooldownUntil) return;
            HullFacts.CarrierKind kind = HullFacts.carrierKindOf(hull);
            if (kind != HullFacts.CarrierKind.ROTOR && kind != HullFacts.CarrierKind.PLANE) return;
            if (at == null) return;
            if (!gateOpen(hull, at, armour, radius)) return;
            if (!begin(hull, at, now)) return;                    // freezes queue, or arms cooldown
        }

        if (now < nextExitAt) return;

        if (paired) {
            // Both flanks of every row exit in the same tick.
            boolean right = exitNext(hull, 1);
            boolean left = exitNext(hull, -1);
            // A paired row continues while either flank finds a rider. The run ends only when both
            // flanks come up empty.
            if (!right && !left) {
                finish(now);
                return;
            }
        } else if (!exitNext(hull, side)) {
            finish(now);
            return;
        }
        // Exits, or paired rows, are spaced 10 ticks apart.
        nextExitAt = now + DismountGeometry.EXIT_INTERVAL_TICKS;
        // Finishing as soon as the queue is used up starts the cooldown right after the last exit,
        // not one interval later.
        if (head >= queue.length) finish(now);
    }

    /** Drops the queue mid-sequence and arms the cooldown. */
    public void abort(long now) {
        if (active()) finish(now);
    }

    // ------------------------------------------------------------------
    // Predicates
    // ------------------------------------------------------------------

    /** The call-down gate; {@link CarrierRules#airDropGate} decides, these
     *  feed it their facts. */
    private static boolean gateOpen(VehicleEntity hull, Vec3 at, boolean armour, double radius) {
        double dx = at.f_82479_ - hull.m_20185_();
        double dz = at.f_82481_ - hull.m_20189_();
        float max = hull.getMaxHealth();
        // A non-positive max health never blocks the gate.
        boolean healthy = max <= 0.0F || hull.getHealth() >= max * MIN_HEALTH_FRACTION;
        return CarrierRules.airDropGate(
                armour,
                dx * dx + dz * dz,
                radius,
                heightAboveGround(hull),
                SewvConfig.AIR_DROP_MIN_ALTITUDE.get(),
                RappelSupport.hasEligiblePassenger(hull),
                healthy,
                true);
    }

    /** Height of the hull above the motion-blocking heightmap, ignoring
     *  leaves. */
    private static double heightAboveGround(VehicleEntity hull) {
        Level level = hull.m_9236_();
        int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.m_14107_(hull.m_20185_()), Mth.m_14107_(hull.m_20189_()));
        // Can be negative when the hull sits below the heightmap surface.
        return hull.m_20186_() - ground;
    }

    // ------------------------------------------------------------------
    // Queue
    // ------------------------------------------------------------------

    private boolean begin(VehicleEntity hull, Vec3 at, long now) {
        // Riders are queued in seat order.
        List<int[]> riders = new ArrayList<>();
        for (Entity passenger : hull.m_20197_()) {
            if (!RappelSupport.isRappelEligible(hull, passenger)) continue;
            riders.add(new int[]{hull.getSeatIndex(passenger), passenger.m_19879_()});
        }
        if (riders.isEmpty()) {
            // No eligible riders left aboard: don't re-test every tick.
            cooldownUntil = now + COOLDOWN_TICKS;
            return false;
        }
        riders.sort((p, q) -> Integer.compare(p[0], q[0]));
        queue = new int[riders.size()];
        for (int i = 0; i < queue.length; i++) queue[i] = riders.get(i)[1];
        head = 0;
        // An even rider count drops two abreast, one per flank. An odd count goes single file on
        // one side. For example, 4 riders leave in 2 rows and 3 riders in 3 exits.
        paired = queue.length % 2 == 0;

        // Horizontal forward axis; falls back to yaw when the forward vector
        // is near vertical.
        Vector3f forward = hull.getForwardDirection();
        double len = Math.sqrt(forward.x() * forward.x() + forward.z() * forward.z());
        if (len < 1.0e-6) {
            // Converts degrees to radians. Forward is (-sin yaw, cos yaw), so yaw 0 gives (0, 1)
            // and yaw 90 gives (-1, 0).
            float yaw = hull.m_146908_() * 0.017453292F;
            fwdX = -Mth.m_14031_(yaw);
            fwdZ = Mth.m_14089_(yaw);
        } else {
            fwdX = forward.x() / len;
            fwdZ = forward.z() / len;
        }
        footprint = DismountGeometry.footprint(null, 0, fwdX, fwdZ, hull.m_20205_() * 0.5);

        // Side chosen relative to the target (or drop point); hull-id parity when that is
        // undecided.
        int away = DismountGeometry.awaySide(fwdX, fwdZ,
                at.f_82479_ - hull.m_20185_(), at.f_82481_ - hull.m_20189_());
        // side is only read by unpaired sequences.
        side = away != 0 ? away : DismountGeometry.paritySide(hull.m_19879_());

        // Lets the first exit happen in the same tick as the trigger, because control falls
        // through to the exit step.
        nextExitAt = now;
        return true;
    }

    private void finish(long now) {
        queue = null;
        footprint = null;
        cooldownUntil = now + COOLDOWN_TICKS;
    }

    // ------------------------------------------------------------------
    // Exit
    // ------------------------------------------------------------------

    private boolean exitNext(VehicleEntity hull, int corner) {
        while (head < queue.length) {
            // head advances even when the id no longer resolves to a rider still aboard. A skipped
            // rider is never retried, and each queued id is used at most once.
            Entity e = hull.m_9236_().m_6815_(queue[head++]);
            // A rider must still be on this hull. Units that left or died since the trigger are
            // passed over.
            if (e instanceof AbstractUnit rider && rider.m_6084_() && rider.m_20202_() == hull) {
                jump(hull, rider, corner);
                return true;
            }
        }
        return false;
    }

    private void jump(VehicleEntity hull, AbstractUnit rider, int corner) {
        BailOutSupport.equipParachute(rider);
        // Dismounts before placing, because a passenger's position follows its vehicle.
        rider.m_8127_();
        double[] offset = DismountGeometry.cornerOffset(footprint, corner, fwdX, fwdZ);
        double x = hull.m_20185_() + offset[0];
        double y = hull.m_20186_() - DROP_BELOW;
        double z = hull.m_20189_() + offset[1];
        // Reposition only when the drop spot and the block above it are passable.
        if (BailOutSupport.isPassable(hull.m_9236_(), BlockPos.m_274561_(x, y, z))
                && BailOutSupport.isPassable(hull.m_9236_(), BlockPos.m_274561_(x, y + 1.0, z))) {
            // Face outward from the exit corner.
            double[] out = DismountGeometry.outward(corner, fwdX, fwdZ);
            // This inverts the forward formula and converts radians to degrees. An outward vector
            // of (1, 0) gives atan2(-1, 0), which is -90 degrees.
            float yaw = (float) (Mth.m_14136_(-out[0], out[1]) * 57.2957763671875);
            rider.m_7678_(x, y, z, yaw, rider.m_146909_());
            rider.m_5618_(yaw);
            rider.m_5616_(yaw);
        }
        // Half the airframe's horizontal momentum, fixed fall speed.
        Vec3 way = hull.m_20184_();
        // A hull moving at (0.8, y, -0.4) sends the rider off at (0.4, -0.7, -0.2).
        rider.m_20334_(way.f_82479_ * 0.5, FALL_SPEED, way.f_82481_ * 0.5);
        rider.f_19789_ = 0.0F;  // clear accumulated fall distance
        rider.f_19864_ = true;
    }
}
