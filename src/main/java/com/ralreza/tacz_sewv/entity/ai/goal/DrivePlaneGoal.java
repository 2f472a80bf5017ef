package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.plane.PlaneRoleFilter;
import com.ralreza.tacz_sewv.entity.ai.support.AirDropSequence;
import com.ralreza.tacz_sewv.entity.ai.support.FlightOrders;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;
import com.ralreza.tacz_sewv.heli.WorldObstacleField;
import com.ralreza.tacz_sewv.util.ChunkTicket;
import com.ralreza.tacz_sewv.wing.WingFlight;
import com.ralreza.tacz_sewv.wing.WingRuntime;
import com.ralreza.tacz_sewv.wing.guidance.WingModeSelector;
import com.ralreza.tacz_sewv.wing.guidance.WingProcedures;
import com.ralreza.tacz_sewv.wing.guidance.WingSituation;
import com.ralreza.tacz_sewv.wing.physics.WingAirframe;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Flies an SBW plane from its pilot seat (seat 0) on the wing flight model: attaches a
 * {@link WingRuntime} to the hull and hands it the pilot's situation every tick (orders, anchor,
 * terrain ahead, target), with the procedure {@link WingModeSelector} picks. On the ground the
 * hull is SBW's: the goal runs the throttle up and rotates at the airframe's rotate speed when it
 * has somewhere to go, a target, a take-off order ({@link FlightOrders}), or (without an owner) a
 * patrol to fly. Its anchor, where it was first flown from, is home: it returns there when low on
 * energy or badly hurt, and breaks off a chase past {@link #RECALL_RANGE}. Riders jump by parachute
 * over armour or at a paratroop order's point ({@link AirDropSequence}).
 */
public class DrivePlaneGoal extends Goal {
    /** Cruise height above the ground under the hull. */
    private static final double CRUISE_AGL = 80.0;
    /** Configured engage range of runs, before the airframe's floor. */
    private static final double ENGAGE_RANGE = 192.0;
    /** Heading error (degrees) under which a run at the target counts as established. */
    private static final double ESTABLISHED_DEG = 30.0;
    /** Energy fraction under which the plane goes home. */
    private static final double LOW_ENERGY = 0.1;
    /** Blocks from the anchor past which a chase is recalled. */
    private static final double RECALL_RANGE = 1500.0;
    /** The top of the world less this is the ceiling. */
    private static final double CEILING_MARGIN = 16.0;

    private final AbstractUnit unit;
    /** One situation per pilot, reused. */
    private final WingSituation sit = new WingSituation();
    /** Keeps the hull's chunk loaded while it is flown. */
    private final ChunkTicket ticket = new ChunkTicket(ChunkTicket.Kind.PLANE);
    private VehicleEntity hull;
    @Nullable private Vec3 anchor;
    private final AirDropSequence drop = new AirDropSequence();

    public DrivePlaneGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_() || !WingFlight.enabled() || !(unit.m_20202_() instanceof VehicleEntity v)) return false;
        if (!HullFacts.isPlaneHull(v) || v.isWreck() || v.getSeatIndex(unit) != 0 || v.m_146895_() != unit) return false;
        if (hull != v) anchor = v.m_20182_();
        hull = v;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return hull != null && unit.m_20202_() == hull && !hull.isWreck() && hull.getSeatIndex(unit) == 0
                && hull.m_146895_() == unit && WingFlight.enabled();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        ticket.follow(hull);
        FlightOrders.Order order = FlightOrders.of(unit);
        // A paratroop order drops the riders within the air-drop radius of its point.
        if (order != null && order.mode() == FlightOrders.Mode.PARATROOP) {
            drop.tickOver(unit, hull, order.x(), order.z(), SewvConfig.AIR_DROP_RADIUS.get());
        } else {
            drop.tick(unit, hull);
        }
        WingRuntime rt = WingFlight.attach(hull, unit);
        if (rt == null) {
            // No airframe: the hull stays parked on SBW's engine.
            inputs(false, hull.getPower() > 0, false);
            return;
        }
        LivingEntity target = target();
        BlockPos dest = DriveVehicleGoal.positional(unit) ? DriveVehicleGoal.destination(unit) : null;
        situation(rt, target, dest);
        rt.setGuidance(sit, WingModeSelector.select(sit));
        if (hull.m_20096_()) {
            // Take-off roll: full throttle, nose up from the rotate speed on.
            boolean go = target != null || dest != null || sit.autonomous
                    || order != null && order.mode() == FlightOrders.Mode.TAKEOFF;
            boolean rotate = hull.m_20184_().m_82553_() * 20.0 >= rt.airframe().vRotate;
            inputs(go, !go && hull.getPower() > 0, go && rotate);
        } else {
            inputs(false, false, false);
        }
    }

    /** The live target, unless the pilot's plane role refuses it. */
    @Nullable
    private LivingEntity target() {
        LivingEntity t = DriveVehicleGoal.liveTarget(unit);
        return t != null && !PlaneRoleFilter.rejects(unit, t) ? t : null;
    }

    private void situation(WingRuntime rt, @Nullable LivingEntity target, @Nullable BlockPos dest) {
        WingAirframe af = rt.airframe();
        Level level = hull.m_9236_();
        Vec3 p = hull.m_20182_();
        Vec3 v = hull.m_20184_();
        sit.time = level.m_46467_() / 20.0;
        sit.active = rt.activeId();
        sit.pilotId = unit.m_19879_();
        sit.clockwise = (unit.m_19879_() & 1) == 0;
        sit.underOrders = DriveVehicleGoal.positional(unit);
        sit.autonomous = !(unit instanceof PmcUnitEntity pmc) || pmc.getOwnerUUID() == null;
        sit.orbitRadius = rt.orbitRadius();

        sit.hasDestination = dest != null;
        if (dest != null) {
            sit.destX = dest.m_123341_() + 0.5;
            sit.destY = dest.m_123342_();
            sit.destZ = dest.m_123343_() + 0.5;
            sit.destDistance = horizontal(p, sit.destX, sit.destZ);
        }
        sit.hasAnchor = anchor != null;
        if (anchor != null) {
            sit.anchorX = anchor.f_82479_;
            sit.anchorY = anchor.f_82480_;
            sit.anchorZ = anchor.f_82481_;
            sit.anchorDistance = horizontal(p, anchor.f_82479_, anchor.f_82481_);
        }
        sit.healthFrac = hull.getMaxHealth() > 0 ? hull.getHealth() / hull.getMaxHealth() : 1.0;
        boolean lowEnergy = hull.getMaxEnergy() > 0 && hull.getEnergy() < LOW_ENERGY * hull.getMaxEnergy();
        sit.leash = lowEnergy || DriveVehicleGoal.writtenOff(hull, DriveVehicleGoal.emergencyLand(unit))
                ? WingSituation.Leash.RETURN
                : anchor != null && sit.anchorDistance > RECALL_RANGE ? WingSituation.Leash.RECALL
                : WingSituation.Leash.FREE;

        // Hold point: the anchor, else where the plane is.
        sit.holdX = anchor != null ? anchor.f_82479_ : p.f_82479_;
        sit.holdZ = anchor != null ? anchor.f_82481_ : p.f_82481_;
        double ground = WorldObstacleField.groundUnder(hull);
        sit.groundBelow = ground;
        sit.cruiseY = Double.isInfinite(ground) ? Double.NaN : ground + CRUISE_AGL;
        sit.ceilingY = level.m_151558_() - CEILING_MARGIN;
        floor(level, p, v);

        sit.engageRange = WingProcedures.runEngageRange(af, ENGAGE_RANGE);
        // The run floor moves with the crew's doctrine (AGL metres).
        sit.minAttackClearance = DoctrineKnobs.planeMinRunAgl(Doctrine.forCrew(unit));
        sit.targetValid = target != null;
        if (target != null) {
            Entity root = target.m_20201_();
            Vec3 tp = root.m_20182_(), tv = root.m_20184_();
            sit.targetX = tp.f_82479_;
            sit.targetY = tp.f_82480_;
            sit.targetZ = tp.f_82481_;
            sit.targetVx = tv.f_82479_ * 20.0;
            sit.targetVy = tv.f_82480_ * 20.0;
            sit.targetVz = tv.f_82481_ * 20.0;
            sit.targetDistance = horizontal(p, tp.f_82479_, tp.f_82481_);
            sit.runY = tp.f_82480_ + WingProcedures.diveEntryAgl(sit.engageRange);
            sit.established = sit.targetDistance <= sit.engageRange && headingError(v, p, tp) < ESTABLISHED_DEG;
            sit.runSafe = Double.isInfinite(ground) || p.f_82480_ - ground >= sit.minAttackClearance;
        } else {
            sit.established = false;
            sit.runY = Double.NaN;
        }
    }

    /** Ground heights along the ground track, one sample every 0.75 s of flight. */
    private void floor(Level level, Vec3 p, Vec3 v) {
        double vh = v.m_165924_() * 20.0;
        double dx = vh > 1.0 ? v.f_82479_ * 20.0 / vh : -Math.sin(Math.toRadians(hull.m_146908_()));
        double dz = vh > 1.0 ? v.f_82481_ * 20.0 / vh : Math.cos(Math.toRadians(hull.m_146908_()));
        sit.floorStep = Math.max(8.0, vh * WingSituation.FLOOR_SECONDS_PER_SAMPLE);
        if (sit.floor.length != WingSituation.FLOOR_SAMPLES) sit.floor = new double[WingSituation.FLOOR_SAMPLES];
        for (int i = 0; i < sit.floor.length; i++) {
            double d = (i + 1) * sit.floorStep;
            sit.floor[i] = WorldObstacleField.groundAt(level, p.f_82479_ + dx * d, p.f_82481_ + dz * d);
        }
    }

    /** Degrees between the ground track and the bearing to the target. */
    private static double headingError(Vec3 v, Vec3 p, Vec3 tp) {
        double track = Math.atan2(v.f_82481_, v.f_82479_), bearing = Math.atan2(tp.f_82481_ - p.f_82481_, tp.f_82479_ - p.f_82479_);
        double e = Math.abs(Math.toDegrees(bearing - track)) % 360.0;
        return e > 180.0 ? 360.0 - e : e;
    }

    private static double horizontal(Vec3 p, double x, double z) {
        double dx = x - p.f_82479_, dz = z - p.f_82481_;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private void inputs(boolean throttleUp, boolean throttleDown, boolean noseUp) {
        hull.setForwardInputDown(throttleUp);
        hull.setBackInputDown(throttleDown);
        hull.setLeftInputDown(false);
        hull.setRightInputDown(false);
        hull.setUpInputDown(noseUp);
        hull.setDownInputDown(false);
    }

    @Override
    public void m_8041_() {
        if (hull != null) {
            ticket.release(hull);
            drop.abort(hull.m_9236_().m_46467_());
            inputs(false, false, false);
            WingFlight.detach(hull);
        }
        hull = null;
    }
}
