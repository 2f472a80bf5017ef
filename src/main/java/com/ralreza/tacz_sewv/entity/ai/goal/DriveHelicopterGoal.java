package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.data.vehicle.subdata.SeatInfo;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.airport.HelipadRegistry;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.support.AirDropSequence;
import com.ralreza.tacz_sewv.entity.ai.support.FlightOrders;
import com.ralreza.tacz_sewv.entity.ai.support.HeliFollowSlots;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;
import com.ralreza.tacz_sewv.heli.HeliRuntime;
import com.ralreza.tacz_sewv.heli.IFlightDynamics;
import com.ralreza.tacz_sewv.heli.WorldObstacleField;
import com.ralreza.tacz_sewv.util.ChunkTicket;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Flies an SBW helicopter from its pilot seat (seat 0) through the hull's inputs (climb, sink,
 * turn, forward). A gunship fights a live target in firing runs: it takes station on a ring
 * around the target, runs in over it and breaks off past it, then comes round again. With a
 * transport flag the goal flies unarmed hulls and hulls with riders in their unarmed seats
 * instead ({@link DriveTransportHelicopterGoal}): no fighting, and it lands at the destination so
 * the riders can get out. Both fly the order destination at cruise height (helicopters following
 * one commander spread on {@link HeliFollowSlots}), set down on a helipad they are sent to, and
 * land where they are with nothing to do. A standing {@link FlightOrders} order (take off and
 * hover, land, land at once, drop the riders over a point) comes before all of that. Over armour
 * the riders jump by parachute ({@link AirDropSequence}); a transport then keeps its height at the
 * destination instead of setting down.
 */
public class DriveHelicopterGoal extends Goal {
    /** Heights above the highest ground under, ahead of and at the point. */
    private static final double CRUISE_HEIGHT = 28.0, COMBAT_HEIGHT = 18.0;
    /** Below this height, climb before moving off. */
    private static final double LIFTOFF_HEIGHT = 6.0;
    /** Altitude dead band (blocks) of the climb and sink inputs. */
    private static final double ALTITUDE_BAND = 1.0;
    /** Ticks of current motion scanned ahead for terrain. */
    private static final double LOOKAHEAD_TICKS = 30.0;
    /** Heading error (degrees) under which the hull no longer turns, and over which it turns before moving. */
    private static final float HEADING_BAND = 5.0f, TURN_FIRST_DEG = 35.0f;
    /** Ticks the hull needs to stop from forward speed (its motion decays a tenth a tick). */
    private static final double BRAKE_TICKS = 10.0;
    /** Firing runs start from this ring around the target, within its band. */
    private static final double RUN_RING = 48.0, RUN_BAND = 10.0;
    /** A run is over once the target is this far off the nose and this far away, or after this long. */
    private static final float RUN_PASSED_DEG = 90.0f;
    private static final double RUN_CLEAR = 8.0;
    private static final int RUN_MAX_TICKS = 300;
    /** A hurt hull makes no runs and stands this much farther out. */
    private static final double HURT_EXTRA_RANGE = 30.0;

    private final AbstractUnit unit;
    private final boolean transport;
    /** Keeps the hull's chunk loaded while it is flown. */
    private final ChunkTicket ticket = new ChunkTicket(ChunkTicket.Kind.HELI);
    private VehicleEntity hull;
    private HeliRuntime runtime;
    private int runTicks;
    private final AirDropSequence drop = new AirDropSequence();

    public DriveHelicopterGoal(AbstractUnit unit) {
        this(unit, false);
    }

    protected DriveHelicopterGoal(AbstractUnit unit, boolean transport) {
        this.unit = unit;
        this.transport = transport;
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    /** Whether a unit-flown helicopter is in the run-in of a firing run. */
    public static boolean inFiringRun(VehicleEntity vehicle) {
        HeliRuntime rt = ((IFlightDynamics) vehicle).sewv$heliRuntime();
        return rt != null && rt.ownedBy(vehicle) && rt.firingRun();
    }

    /** Flown as a transport: riders sit in its unarmed seats besides the pilot's, or it has no weapon. */
    static boolean transportHull(VehicleEntity v) {
        boolean armed = false;
        for (int s = 0; s < v.getMaxPassengers(); s++) {
            SeatInfo seat = v.getSeat(s);
            if (seat == null) continue;
            if (!seat.weapons().isEmpty()) armed = true;
            else if (s > 0 && v.getNthEntity(s) != null) return true;
        }
        return !armed;
    }

    private boolean flies(VehicleEntity v) {
        return HullFacts.isHelicopterHull(v) && !v.isWreck() && v.getSeatIndex(unit) == 0
                && transport == transportHull(v);
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_() || !(unit.m_20202_() instanceof VehicleEntity v) || !flies(v)) return false;
        hull = v;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return hull != null && unit.m_20202_() == hull && flies(hull);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        runtime = new HeliRuntime(unit.m_19879_(), transport);
        ((IFlightDynamics) hull).sewv$setHeliRuntime(runtime);
        runTicks = 0;
    }

    @Override
    public void m_8037_() {
        ticket.follow(hull);
        FlightOrders.Order order = FlightOrders.of(unit);
        if (order != null) {
            // A paratroop order drops its riders over its point; any other flight order stops a drop.
            if (order.mode() == FlightOrders.Mode.PARATROOP) {
                drop.tickOver(unit, hull, order.x(), order.z(), VehicleTargeting.arrivalDistance(unit, hull.m_20205_()));
            } else {
                drop.abort(unit.m_9236_().m_46467_());
            }
            fly(order);
            return;
        }
        drop.tick(unit, hull);
        LivingEntity target = DriveVehicleGoal.liveTarget(unit);
        if (!transport && target != null && !DriveVehicleGoal.positional(unit)) {
            fight(target);
            return;
        }
        runtime.setFiringRun(false);
        BlockPos dest = DriveVehicleGoal.destination(unit);
        if (dest != null && unit instanceof PmcUnitEntity pmc) dest = HeliFollowSlots.adjust(pmc, hull, dest);
        if (dest == null) {
            land();
            return;
        }
        Vec3 point = Vec3.m_82539_(dest);
        double arrive = VehicleTargeting.arrivalDistance(unit, hull.m_20205_());
        boolean there = horizontal(point) <= arrive;
        // Over armour a transport stays up for the drop rather than setting its riders down.
        boolean drops = transport && AirDropSequence.outranksRappel(hull, target);
        if (there && (transport || onPad(dest)) && !drops) land();
        else flyTo(point, CRUISE_HEIGHT, null);
    }

    /** A standing flight order: hover at its height over its point, set down (at the move point,
     *  or where the hull is), or fly a paratroop drop over its point. */
    private void fly(FlightOrders.Order order) {
        runtime.setFiringRun(false);
        switch (order.mode()) {
            case TAKEOFF -> flyTo(new Vec3(order.x(), hull.m_20186_(), order.z()), order.agl(), null);
            case EMERGENCY_LAND -> land();
            // Over the drop point at cruise height, and hover there.
            case PARATROOP -> flyTo(new Vec3(order.x(), hull.m_20186_(), order.z()), CRUISE_HEIGHT, null);
            case LAND -> {
                BlockPos dest = DriveVehicleGoal.destination(unit);
                Vec3 point = dest == null ? null : Vec3.m_82539_(dest);
                double arrive = VehicleTargeting.arrivalDistance(unit, hull.m_20205_());
                if (point == null || horizontal(point) <= arrive) land();
                else flyTo(point, CRUISE_HEIGHT, null);
            }
        }
    }

    /** Station on the ring, run in over the target, break off past it. */
    private void fight(LivingEntity target) {
        Entity root = target.m_20201_();
        Vec3 tp = root.m_20182_();
        double dist = horizontal(tp);
        boolean hurt = DriveVehicleGoal.writtenOff(hull, DriveVehicleGoal.emergencyLand(unit));
        Doctrine doctrine = Doctrine.forCrew(unit);
        double height = COMBAT_HEIGHT + DoctrineKnobs.heliAltitudeOffset(doctrine);
        if (runtime.firingRun()) {
            runTicks++;
            float off = Math.abs(Mth.m_14177_(yawTo(hull.m_20182_(), tp) - hull.m_146908_()));
            if (hurt || runTicks > RUN_MAX_TICKS || off > RUN_PASSED_DEG && dist > RUN_CLEAR) {
                runtime.setFiringRun(false);
            } else {
                // Nose on the target until it passes under, then straight on past it.
                steer(off < RUN_PASSED_DEG / 2 ? tp
                        : hull.m_20182_().m_82549_(Vec3.m_82498_(0.0f, hull.m_146908_()).m_82490_(RUN_RING)), height);
                return;
            }
        }
        double ring = RUN_RING * DoctrineKnobs.heliRangeScale(doctrine) + (hurt ? HURT_EXTRA_RANGE : 0.0);
        boolean onStation = Math.abs(dist - ring) <= RUN_BAND;
        if (onStation && !hurt
                && Math.abs(Mth.m_14177_(yawTo(hull.m_20182_(), tp) - hull.m_146908_())) < TURN_FIRST_DEG) {
            runtime.setFiringRun(true);
            runTicks = 0;
            steer(tp, height);
            return;
        }
        // Out to the ring: straight away from the target, or on along the heading when over it.
        Vec3 away = new Vec3(hull.m_20185_() - tp.f_82479_, 0.0, hull.m_20189_() - tp.f_82481_);
        Vec3 dir = away.m_82556_() > 1.0 ? away.m_82541_() : Vec3.m_82498_(0.0f, hull.m_146908_());
        flyTo(onStation ? hull.m_20182_() : tp.m_82549_(dir.m_82490_(ring)), height, tp);
    }

    /** Go to {@code point} at {@code height} over the ground; face {@code faceAt} once there. */
    private void flyTo(Vec3 point, double height, @Nullable Vec3 faceAt) {
        double dist = horizontal(point);
        double speed = hull.m_20184_().m_165924_();
        if (dist < Math.max(2.0, speed * BRAKE_TICKS)) {
            holdAltitude(altitude(point, height));
            turnTo(faceAt != null ? yawTo(hull.m_20182_(), faceAt) : hull.m_146908_(), false);
            return;
        }
        steer(point, height);
    }

    /** Climb or sink to the height over the terrain, turn toward the point, and drive on it. */
    private void steer(Vec3 point, double height) {
        double want = altitude(point, height);
        holdAltitude(want);
        boolean lifting = hull.m_20186_() - WorldObstacleField.groundUnder(hull) < LIFTOFF_HEIGHT
                && want - hull.m_20186_() > 2.0;
        turnTo(yawTo(hull.m_20182_(), point), !lifting);
    }

    /** Set down where it is. */
    private void land() {
        boolean down = !hull.m_20096_();
        inputs(false, false, false, false, false, down);
    }

    private void holdAltitude(double want) {
        double y = hull.m_20186_();
        hull.setUpInputDown(y < want - ALTITUDE_BAND);
        hull.setDownInputDown(y > want + ALTITUDE_BAND);
    }

    /** Turn toward a heading; with {@code go}, drive forward once it is near enough. */
    private void turnTo(float heading, boolean go) {
        float diff = Mth.m_14177_(heading - hull.m_146908_());
        boolean turn = Math.abs(diff) > HEADING_BAND;
        hull.setForwardInputDown(go && Math.abs(diff) < TURN_FIRST_DEG);
        hull.setBackInputDown(false);
        hull.setLeftInputDown(turn && diff < 0);
        hull.setRightInputDown(turn && diff > 0);
    }

    /** Highest ground under the hull, ahead of it and at the point, plus the height. */
    private double altitude(Vec3 point, double height) {
        Vec3 vel = hull.m_20184_();
        double ground = Math.max(WorldObstacleField.groundUnder(hull), Math.max(
                WorldObstacleField.groundAt(hull.m_9236_(), hull.m_20185_() + vel.f_82479_ * LOOKAHEAD_TICKS,
                        hull.m_20189_() + vel.f_82481_ * LOOKAHEAD_TICKS),
                WorldObstacleField.groundAt(hull.m_9236_(), point.f_82479_, point.f_82481_)));
        // Over unloaded terrain only: hold the current height.
        return Double.isInfinite(ground) ? hull.m_20186_() : ground + height;
    }

    private boolean onPad(BlockPos dest) {
        return hull.m_9236_() instanceof ServerLevel level && HelipadRegistry.get(level).contains(dest.m_7495_());
    }

    private double horizontal(Vec3 p) {
        double dx = p.f_82479_ - hull.m_20185_(), dz = p.f_82481_ - hull.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static float yawTo(Vec3 from, Vec3 to) {
        // Minecraft yaw: 0 faces +Z.
        return (float) Math.toDegrees(Math.atan2(-(to.f_82479_ - from.f_82479_), to.f_82481_ - from.f_82481_));
    }

    private void inputs(boolean w, boolean s, boolean a, boolean d, boolean up, boolean down) {
        hull.setForwardInputDown(w);
        hull.setBackInputDown(s);
        hull.setLeftInputDown(a);
        hull.setRightInputDown(d);
        hull.setUpInputDown(up);
        hull.setDownInputDown(down);
    }

    @Override
    public void m_8041_() {
        if (hull != null) {
            ticket.release(hull);
            drop.abort(hull.m_9236_().m_46467_());
            inputs(false, false, false, false, false, false);
            IFlightDynamics fd = (IFlightDynamics) hull;
            if (fd.sewv$heliRuntime() == runtime) fd.sewv$setHeliRuntime(null);
        }
        hull = null;
        runtime = null;
    }
}
