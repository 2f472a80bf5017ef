package com.ralreza.tacz_sewv.entity.ai.core;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.debug.SewvDiag;
import com.ralreza.tacz_sewv.entity.ai.maneuver.GearChoice;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.joml.Vector3f;

/**
 * Ground-vehicle driver: steers one wheeled or tracked hull through its {@link HullInput} toward a
 * point, away from a threat, or onto a heading.
 *
 * <ul>
 *   <li>Steering: the hull turns toward the goal once it bears more than {@link #DEADBAND_DEG}
 *       off; a tracked hull pivots in place beyond {@link #PIVOT_DEG}, a wheeled one keeps
 *       rolling (it cannot turn standing).</li>
 *   <li>Gear: a goal more than 90 degrees off the nose is priced by {@link GearChoice} from the
 *       hull's {@link HullFacts} pace; retreats discount reverse so the front stays to the
 *       threat.</li>
 *   <li>Recovery: a hull that makes less than {@link #STUCK_PROGRESS} blocks in
 *       {@link #STUCK_WINDOW} ticks of throttle backs out the other way, steering, for
 *       {@link #RECOVERY_TICKS} ticks.</li>
 * </ul>
 * Wheeled hulls (and boats) turn with their rolling direction, so the steering keys swap in
 * reverse; tracked hulls do not.
 */
public final class VehicleDriver {

    /** Goals bearing within this (degrees) are driven at straight. */
    static final double DEADBAND_DEG = 5.0;
    /** A tracked hull stops and pivots when the goal bears beyond this (degrees). */
    static final double PIVOT_DEG = 50.0;
    /** A held heading is corrected when it is off by more than this (degrees). */
    static final double HOLD_DEG = 10.0;
    /** Goals farther than this (blocks) are never driven at in reverse. */
    static final double GEAR_MAX_BLOCKS = 48.0;
    /** Reverse discount while retreating: the front armour stays to the threat. */
    static final double RETREAT_FRONT_BIAS = 0.5;
    /** Extra blocks a retreat aims past the ring. */
    static final double RETREAT_MARGIN = 4.0;
    /** Within this (blocks) of the goal the throttle is released while the hull still rolls. */
    static final double COAST_DISTANCE = 2.0;
    /** Rolling speed (blocks/tick) above which the hull coasts the last blocks. */
    static final double COAST_SPEED = 0.05;
    /** Ticks of throttle the progress watch spans. */
    static final int STUCK_WINDOW = 40;
    /** Blocks the hull must make over the watch window. */
    static final double STUCK_PROGRESS = 1.0;
    /** Ticks a recovery manoeuvre lasts. */
    static final int RECOVERY_TICKS = 30;
    /** Steering speed assumed for a hull whose profile has none. */
    static final double DEFAULT_STEERING = 1.0;

    private final AbstractUnit unit;
    private final HullFacts facts;
    private final HullPace.Sampler sampler = new HullPace.Sampler();

    @Nullable private Entity hull;
    @Nullable private HullInput input;
    @Nullable private HullProfile profile;

    /** Whether the last command held the throttle (feeds the progress watch). */
    private boolean throttled;
    /** Whether the last command drove in reverse. */
    private boolean lastReverse;
    /** The gear latch handed to {@link GearChoice}. */
    private boolean reverseLatched;
    private double watchX;
    private double watchZ;
    private int watchTicks;
    private int recoveryTicks;
    private boolean recoveryReverse;
    private boolean recoveryLeft;

    public VehicleDriver(AbstractUnit unit, HullFacts facts) {
        this.unit = unit;
        this.facts = facts;
    }

    /** Takes over {@code hull}; all per-hull state starts fresh. */
    public void attach(Entity hull, HullInput input, HullProfile profile) {
        this.hull = hull;
        this.input = input;
        this.profile = profile;
        if (facts.hull() != hull) facts.attachProfile(hull, profile);
        this.reverseLatched = false;
        this.lastReverse = false;
        this.throttled = false;
        resetWatch();
        this.recoveryTicks = 0;
    }

    /** Once per tick, before any command: pace sampling, the recovery timer and the progress watch. */
    public void tickTimers() {
        if (hull == null || input == null) return;
        if (hull instanceof VehicleEntity v && facts.pace() != null) {
            sampler.sample(v, facts.pace(), steering());
        }
        if (recoveryTicks > 0) {
            recoveryTicks--;
            if (recoveryTicks == 0) resetWatch();
        } else if (throttled) {
            watchTicks++;
            if (watchTicks >= STUCK_WINDOW) {
                double dx = hull.m_20185_() - watchX;
                double dz = hull.m_20189_() - watchZ;
                if (dx * dx + dz * dz < STUCK_PROGRESS * STUCK_PROGRESS) startRecovery();
                resetWatch();
            }
        } else {
            resetWatch();
        }
        throttled = false;
    }

    /**
     * Holds the hull where it is; a tracked hull also pivots onto {@code heading} (a flat vector,
     * null for none). Wheeled hulls only stop.
     */
    public void holdStation(@Nullable Vec3 heading) {
        if (input == null || profile == null) return;
        reverseLatched = false;
        if (heading == null || !profile.tracked()) {
            input.release();
            return;
        }
        double err = bearingDeg(input.forwardDirection(), heading.f_82479_, heading.f_82481_);
        if (Double.isNaN(err) || Math.abs(err) <= HOLD_DEG) {
            input.release();
            return;
        }
        input.setInputs(false, false, err < 0, err > 0);
    }

    /** Ends any recovery manoeuvre and restarts the progress watch. */
    public void clearRecovery() {
        recoveryTicks = 0;
        resetWatch();
    }

    /** Drives toward the centre of {@code dest}, {@code distSq} away (horizontal, squared). */
    public void navigateTo(BlockPos dest, double distSq) {
        if (hull == null) return;
        drive(dest.m_123341_() + 0.5, dest.m_123343_() + 0.5, Math.sqrt(Math.max(0.0, distSq)), 0.0);
    }

    /**
     * Opens the gap to {@code threat} ({@code distSq} away, horizontal, squared) until it is
     * {@code ring} blocks; stops once it is.
     */
    public void retreatFrom(BlockPos threat, double ring, double distSq) {
        if (hull == null || input == null) return;
        double dist = Math.sqrt(Math.max(0.0, distSq));
        if (dist >= ring) {
            stop();
            return;
        }
        double tx = threat.m_123341_() + 0.5;
        double tz = threat.m_123343_() + 0.5;
        double ax = hull.m_20185_() - tx;
        double az = hull.m_20189_() - tz;
        double len = Math.sqrt(ax * ax + az * az);
        if (len < 1.0e-3) {
            // Right on top of the threat: back straight out along the hull's axis.
            Vector3f f = input.forwardDirection();
            ax = -f.x;
            az = -f.z;
            len = Math.sqrt(ax * ax + az * az);
            if (len < 1.0e-6) {
                ax = 1.0;
                az = 0.0;
                len = 1.0;
            }
        }
        double reach = ring + RETREAT_MARGIN;
        drive(tx + ax / len * reach, tz + az / len * reach, reach - dist,
                RETREAT_FRONT_BIAS * DoctrineKnobs.frontBiasScale(Doctrine.forCrew(unit)));
    }

    /** Releases every input. */
    public void stop() {
        reverseLatched = false;
        if (input != null) input.release();
    }

    /** Drops the hull and all per-hull state. */
    public void clear() {
        hull = null;
        input = null;
        profile = null;
        reverseLatched = false;
        lastReverse = false;
        throttled = false;
        recoveryTicks = 0;
        watchTicks = 0;
    }

    // ---- steering ----

    private void drive(double gx, double gz, double dist, double frontBias) {
        if (hull == null || input == null || profile == null) return;
        if (recoveryTicks > 0) {
            // Backing out: steer one way, throttle the other way from the last travel.
            boolean swap = recoveryReverse && !profile.tracked();
            boolean left = swap != recoveryLeft;
            input.setInputs(!recoveryReverse, recoveryReverse, left, !left);
            return;
        }
        double dx = gx - hull.m_20185_();
        double dz = gz - hull.m_20189_();
        double theta = bearingDeg(input.forwardDirection(), dx, dz);
        if (Double.isNaN(theta)) {
            stop();
            return;
        }
        boolean reverse = false;
        if (Math.abs(theta) > 90.0) {
            GearChoice.Result r = GearChoice.decide(new GearChoice.Input(Math.toRadians(theta), dist,
                    facts.forwardPace(), facts.backwardPace(), facts.acceleration(), facts.acceleration(),
                    profile.tracked(), steering(), hull.isInFluidType(), facts.forwardPace(),
                    GEAR_MAX_BLOCKS, reverseLatched, frontBias));
            reverse = r.gear() == GearChoice.Gear.REVERSE;
        }
        reverseLatched = reverse;
        // In reverse the tail points at the goal, so the nose steers onto the opposite bearing.
        double err = reverse ? wrapDeg(theta + 180.0) : theta;
        boolean noseRight = err > DEADBAND_DEG;
        boolean noseLeft = err < -DEADBAND_DEG;
        // A rolling wheel turns with its travel: backing up, the nose swings against the key.
        boolean swap = reverse && !profile.tracked();
        boolean right = swap ? noseLeft : noseRight;
        boolean left = swap ? noseRight : noseLeft;
        boolean throttle = !(profile.tracked() && Math.abs(err) > PIVOT_DEG);
        double speed = hull.m_20184_().m_165924_();
        if (dist < COAST_DISTANCE && speed > COAST_SPEED) throttle = false;
        input.setInputs(throttle && !reverse, throttle && reverse, left, right);
        throttled = throttle;
        lastReverse = reverse;
    }

    private void startRecovery() {
        recoveryTicks = RECOVERY_TICKS;
        recoveryReverse = !lastReverse;
        // Alternate the side, so a second attempt swings the other way.
        recoveryLeft = !recoveryLeft;
        if (SewvDiag.groundPathingVerbose() && hull != null) {
            SewvDiag.pathing("recover unit={} hull={} reverse={} left={}",
                    unit.m_19879_(), hull.m_19879_(), recoveryReverse, recoveryLeft);
        }
    }

    private void resetWatch() {
        watchTicks = 0;
        if (hull != null) {
            watchX = hull.m_20185_();
            watchZ = hull.m_20189_();
        }
    }

    private double steering() {
        double s = profile == null ? Double.NaN : profile.steeringSpeed();
        return s > 0 && !Double.isInfinite(s) ? s : DEFAULT_STEERING;
    }

    /**
     * Signed bearing (degrees) of the flat direction ({@code dx}, {@code dz}) from the flat
     * {@code forward}: positive to the right (the way yaw grows), NaN when either is zero.
     */
    static double bearingDeg(Vector3f forward, double dx, double dz) {
        double fx = forward.x;
        double fz = forward.z;
        if (fx * fx + fz * fz < 1.0e-8 || dx * dx + dz * dz < 1.0e-8) return Double.NaN;
        // Right of a forward (fx, fz) is (-fz, fx).
        double side = -dx * fz + dz * fx;
        double ahead = dx * fx + dz * fz;
        return Math.toDegrees(Math.atan2(side, ahead));
    }

    static double wrapDeg(double deg) {
        double d = deg % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }
}
