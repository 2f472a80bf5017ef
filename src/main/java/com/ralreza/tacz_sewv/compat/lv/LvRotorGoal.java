package com.ralreza.tacz_sewv.compat.lv;

import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;
import com.ralreza.tacz_sewv.util.LoadedTerrain;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.ywzj.vehicle.entity.vehicle.RotaryWingVehicle;
import org.ywzj.vehicle.vehicle.control.ControlUnit;

/**
 * Drives any {@link RotaryWingVehicle} that lists the riding unit in seat 0.
 *
 * <p>It clears the key-driven intents, writes the target attitude into the control
 * unit and owns vertical speed through the collective. With a live target it holds a
 * stand-off ring around it; otherwise it flies to the order destination, or lands
 * where it is when there is none. This goal never takes a seat.
 */
final class LvRotorGoal extends Goal {

    /** Height above ground for transit. */
    private static final double CRUISE_HEIGHT = 28.0;

    /** Lower height above ground for the fight. */
    private static final double COMBAT_HEIGHT = 18.0;

    /** Below this height above ground, climb before moving horizontally. */
    private static final double LIFTOFF_HEIGHT = 6.0;

    /** Ticks of current velocity scanned ahead for terrain. */
    private static final double TERRAIN_LOOKAHEAD_TICKS = 30.0;

    // ── collective cascade ──

    /** Collective needed to hover at full power. */
    private static final float HOVER_COLLECTIVE = 71.42857F;
    /**
     * An error of 0.1 block/tick adds 16 percent collective.
     */
    private static final float COLLECTIVE_GAIN = 160f;   // percent per (block/tick)
    private static final float COLLECTIVE_INTEGRAL_GAIN = 0.6f;
    /**
     * The clamp keeps a long climb or sink from winding the integral up without limit.
     */
    private static final float COLLECTIVE_INTEGRAL_MAX = 30f;

    // ── vertical envelope ──

    private static final double MAX_CLIMB = 0.35;  // blocks/tick
    private static final double MAX_SINK = 0.25;
    /** Minimum sink rate while landing. */
    private static final double LANDING_SINK = 0.12;

    // ── horizontal ──

    private static final double MAX_SPEED = 0.7;   // blocks/tick
    /**
     * Speed is 0.025 per block of distance, so 10 blocks out gives 0.25 and full speed begins at
     * 28 blocks.
     */
    private static final double SPEED_PER_BLOCK = 0.025;

    // ── attitude ──

    /** Degrees of target pitch per block/tick of speed mismatch. */
    private static final float PITCH_GAIN = 45f;
    private static final float MAX_NOSE_DOWN = 20f;
    private static final float MAX_NOSE_UP = 15f;

    /**
     * Turn before accelerating, beyond this many degrees off the wanted heading. Without
     * it the nose sweeps through every intermediate yaw at full forward speed and draws a
     * circle; turning first keeps the radius small at any distance.
     */
    private static final float TURN_FIRST_DEG = 35f;

    // ── combat stand-off ──

    private static final double ARMOUR_RING = 40.0;
    private static final double TROOP_RING = 30.0;
    private static final double RING_BAND = 8.0;

    /** A written-off airframe stands off further and leaves positional orders to fight. */
    private static final float HURT_FRACTION = 0.35f;
    private static final double HURT_EXTRA_RANGE = 30.0;

    private final AbstractUnit unit;

    private RotaryWingVehicle hull;
    private float collectiveIntegral;

    LvRotorGoal(AbstractUnit unit) {
        this.unit = unit;
        // No flags are claimed, so this goal never blocks other goals of the unit.
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        if (!LvCompat.aiEnabled()) return false;
        if (!(this.unit.m_20202_() instanceof RotaryWingVehicle v)) return false;
        if (LvHulls.kindOf(v) != LvHulls.Kind.ROTARY || v.isDestroyed()) return false;
        // Only drive a hull this unit is the pilot of; never take a seat.
        if (LvHulls.seat0Occupant(v) != this.unit) return false;
        // A new hull starts with a fresh integral so it inherits no wind-up from the previous one.
        if (this.hull != v) this.collectiveIntegral = 0f;
        this.hull = v;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return this.hull != null
                && this.unit.m_20202_() == this.hull
                && !this.hull.isDestroyed()
                && LvHulls.seat0Occupant(this.hull) == this.unit
                && LvCompat.aiEnabled();
    }

    @Override
    public boolean m_183429_() {
        // Collective and attitude are rewritten every tick because the key intents are cleared
        // every tick.
        return true;
    }

    @Override
    public void m_8037_() {
        LvSupply.topUpFuel(this.hull);

        final ControlUnit c = this.hull.controlUnit;
        // Clear the key-driven intents before writing our own.
        c.down = false;  c.up = false;
        c.right = false; c.left = false;
        c.backward = false; c.forward = false;
        c.rightYaw = false; c.leftYaw = false;
        // Clear the keep flags too.
        c.yRotKeep = false;
        c.xRotKeep = false;
        this.hull.hoverMode = false;

        // With a positional order and an airframe that is not written off, the target is ignored
        // and the order is flown.
        final LivingEntity target = LvOrders.liveTarget(this.unit);
        // A written-off airframe leaves a positional order to fight.
        if (target != null && (!LvOrders.positional(this.unit)
                || LvHulls.writtenOff(this.hull, this.hurtFraction()))) {
            this.fight(target);
            return;
        }

        final BlockPos dest = LvOrders.destination(this.unit);
        // No order and nothing to shoot: land where it is.
        if (dest == null) this.land();
        else this.flyTo(Vec3.m_82539_(dest), CRUISE_HEIGHT, null);
    }

    private void fight(LivingEntity target) {
        // Range is measured to the vehicle the target rides, if any.
        final Vec3 tp = target.m_20202_() != null ? target.m_20202_().m_20182_() : target.m_20182_();

        final boolean armoured =
                VehicleWeapons.classifyTarget(target) == VehicleWeapons.TargetCategory.VEHICLE;
        final Doctrine doctrine = Doctrine.forCrew(this.unit);
        double ring = (armoured ? ARMOUR_RING : TROOP_RING) * DoctrineKnobs.heliRangeScale(doctrine);
        if (LvHulls.writtenOff(this.hull, this.hurtFraction())) ring += HURT_EXTRA_RANGE;

        // Horizontal offset only. On station: hold position rather than chase.
        final Vec3 away = new Vec3(this.hull.m_20185_() - tp.f_82479_, 0.0, this.hull.m_20189_() - tp.f_82481_);
        final double dist = away.m_82553_();
        final Vec3 station = tp.m_82549_(
                (away.m_82556_() < 1.0E-4 ? new Vec3(1.0, 0.0, 0.0) : away.m_82541_()).m_82490_(ring));
        // A ring of 40 with a band of 8 holds anywhere from 32 to 48 blocks out.
        final boolean onStation = Math.abs(dist - ring) <= RING_BAND;
        // Flying to its own position puts the hull under the 4-block hover case, so it faces the
        // target.
        this.flyTo(onStation ? this.hull.m_20182_() : station,
                COMBAT_HEIGHT + DoctrineKnobs.heliAltitudeOffset(doctrine), tp);
    }

    /** HURT_FRACTION moved by the crew's doctrine emergency-land scale (as is for a neutral one). */
    private float hurtFraction() {
        return (float) (HURT_FRACTION * DoctrineKnobs.emergencyLandScale(Doctrine.forCrew(this.unit)));
    }

    // ── vertical ──

    /** Come down where it is and settle, instead of just cutting the collective. */
    private void land() {
        final double ground = this.groundY(this.hull.m_20185_(), this.hull.m_20189_());
        if (this.hull.m_20096_()) {
            this.hull.setCollectivePitch(0f);
            this.collectiveIntegral = 0f;
            this.aim(0f, this.hull.m_146908_());
            return;
        }
        final double height = this.hull.m_20186_() - ground;
        // Faster up high, then a slow sink near the ground.
        final double sink = Math.min(MAX_SINK, Math.max(LANDING_SINK, height * 0.03));
        this.holdVerticalSpeed(-sink);
        this.holdHorizontal(Vec3.f_82478_, this.hull.m_146908_());
    }

    /**
     * Fly to {@code point} at {@code height} blocks over the highest ground under the
     * hull, ahead of it, and under the point, and face {@code faceAt} once there.
     */
    private void flyTo(Vec3 point, double height, @Nullable Vec3 faceAt) {
        final Vec3 pos = this.hull.m_20182_();
        final Vec3 vel = this.hull.m_20184_();

        // At 0.5 blocks/tick the lookahead column is 15 blocks ahead.
        final double floor = Math.max(
                this.groundY(pos.f_82479_, pos.f_82481_),
                this.groundY(pos.f_82479_ + vel.f_82479_ * TERRAIN_LOOKAHEAD_TICKS,
                        pos.f_82481_ + vel.f_82481_ * TERRAIN_LOOKAHEAD_TICKS));
        final double altitude = Math.max(floor,
                this.groundY(point.f_82479_, point.f_82481_)) + height;

        // Ten blocks below the wanted altitude gives 0.8, which is clamped to the 0.35 climb
        // limit.
        this.holdVerticalSpeed(Mth.m_14008_((altitude - pos.f_82480_) * 0.08, -MAX_SINK, MAX_CLIMB));

        final Vec3 to = new Vec3(point.f_82479_ - pos.f_82479_, 0.0, point.f_82481_ - pos.f_82481_);
        final double dist = to.m_82553_();
        // Close to the point, or still lifting off near the ground: hover instead of
        // moving horizontally.
        final boolean lifting = pos.f_82480_ - this.groundY(pos.f_82479_, pos.f_82481_) < LIFTOFF_HEIGHT
                && altitude - pos.f_82480_ > 2.0;
        if (dist < 4.0 || lifting) {
            // Face the target if there is one, otherwise keep the current heading.
            final float heading = faceAt != null ? yawTo(pos, faceAt) : this.hull.m_146908_();
            this.holdHorizontal(Vec3.f_82478_, heading);
            return;
        }

        final float heading = yawTo(pos, point);
        final double speed = Math.min(MAX_SPEED, dist * SPEED_PER_BLOCK);
        this.holdHorizontal(to.m_82541_().m_82490_(speed), heading);
    }

    // ── the cascade ──

    /** Collective cascade toward a target vertical speed. */
    private void holdVerticalSpeed(double targetVy) {
        final double vy = this.hull.m_20184_().f_82480_;
        final float error = (float) (targetVy - vy);

        // Scale the hover collective up when power is low.
        final float powerFraction = Math.max(0.2f, this.hull.getPower() / 100f);
        this.collectiveIntegral = Mth.m_14036_(
                this.collectiveIntegral + error * COLLECTIVE_INTEGRAL_GAIN,
                -COLLECTIVE_INTEGRAL_MAX, COLLECTIVE_INTEGRAL_MAX);

        final float collective = HOVER_COLLECTIVE / powerFraction
                + COLLECTIVE_GAIN * error
                + this.collectiveIntegral;
        // The control expects a percentage from 0 to 100.
        this.hull.setCollectivePitch(Mth.m_14036_(collective, 0f, 100f));
    }

    /**
     * Turn, then lean. Only the speed along the hull's current heading is controlled,
     * through pitch.
     */
    private void holdHorizontal(Vec3 wantedVel, float heading) {
        // Only the component along the current yaw is used, so sideways drift is left uncorrected.
        final Vec3 fwd = Vec3.m_82498_(0.0f, this.hull.m_146908_());
        final Vec3 vel = this.hull.m_20184_();
        final double forwardSpeed = vel.f_82479_ * fwd.f_82479_ + vel.f_82481_ * fwd.f_82481_;
        double wanted = wantedVel.f_82479_ * fwd.f_82479_ + wantedVel.f_82481_ * fwd.f_82481_;

        // Swinging around: no forward lean while the nose is off-heading.
        if (Math.abs(Mth.m_14177_(heading - this.hull.m_146908_())) > TURN_FIRST_DEG) {
            wanted = 0.0;
        }
        // A positive pitch leans forward. Wanting 0.5 while doing 0.2 gives 13.5°, capped at 20°
        // down and 15° up.
        final float pitch = Mth.m_14036_(
                (float) (wanted - forwardSpeed) * PITCH_GAIN, -MAX_NOSE_UP, MAX_NOSE_DOWN);

        this.aim(pitch, heading);
    }

    private void aim(float pitch, float heading) {
        // Attitude goes through the control unit's target rotation.
        this.hull.controlUnit.xRot = pitch;
        this.hull.controlUnit.yRot = heading;
    }

    private static float yawTo(Vec3 from, Vec3 to) {
        // Minecraft yaw convention: 0 faces +Z.
        return (float) Math.toDegrees(Math.atan2(-(to.f_82479_ - from.f_82479_), to.f_82481_ - from.f_82481_));
    }

    /** Ground height under a column, gated on its chunk being resident. */
    private double groundY(double x, double z) {
        final Level level = this.hull.m_9236_();
        final int bx = Mth.m_14107_(x);
        final int bz = Mth.m_14107_(z);
        // Over an unloaded chunk, treat the ground as one cruise height below the hull
        // so the current altitude is held.
        if (!LoadedTerrain.loaded(level, bx >> 4, bz >> 4)) {
            // With CRUISE_HEIGHT this puts the wanted altitude at the hull's current height.
            return this.hull.m_20186_() - CRUISE_HEIGHT;
        }
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
    }

    @Override
    public void m_8041_() {
        // Resetting the control unit keeps the last written attitude and collective from
        // persisting once the goal stops.
        if (this.hull != null) this.hull.controlUnit.reset();
        this.hull = null;
        this.collectiveIntegral = 0f;
    }
}
