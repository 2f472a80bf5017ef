/*
 * Drives a ship hull from seat 0 through a ShipHelm, picking each tick between fighting a live
 * target, sailing to a water point under the order destination, and holding with engines stopped.
 * The helm is attached when the goal starts on a hull, and its timers advance first thing every
 * tick. Raw destinations are cached with their water projection so the projection only reruns when
 * the raw point moves.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.core.HullProfile;
import com.ralreza.tacz_sewv.entity.ai.core.SbwHullInput;
import com.ralreza.tacz_sewv.entity.ai.core.ShipHelm;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;
import com.ralreza.tacz_sewv.entity.ai.support.WaterSupport;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;
import com.ralreza.tacz_sewv.entity.ai.utility.Facts;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Drives an SBW ship from its driver seat (seat 0) with {@link ShipHelm}: with a live target it
 * closes to the preferred range over water and opens distance when too close (a hurt hull only
 * opens distance); otherwise it runs to the water point under its order destination, or holds.
 */
public class DriveShipGoal extends Goal {
    /** Blocks a hurt hull opens past its ring before it holds. */
    private static final double HURT_RETREAT_MARGIN = 10.0;
    /** A raw destination that moved less than this (squared blocks) keeps its water point. */
    private static final double REPROJECT_DRIFT_SQ = 25.0;

    private final AbstractUnit unit;
    private final ShipHelm helm;
    private VehicleEntity hull;
    private HullProfile profile;
    /**
     * Cache for water(): the last raw point that was projected, and the water point found for it
     * (null when none was found).
     */
    @Nullable private BlockPos rawDestination, waterDestination;

    public DriveShipGoal(AbstractUnit unit) {
        this.unit = unit;
        this.helm = new ShipHelm(unit);
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_() || !(unit.m_20202_() instanceof VehicleEntity v)) return false;
        if (!HullFacts.isShipHull(v) || v.isWreck() || v.getSeatIndex(unit) != 0) return false;
        // The stop method sets hull to null, so every fresh start re-reads the profile and
        // re-attaches the helm, not only a change of ship.
        if (hull != v) {
            profile = DriveVehicleGoal.profileOf(v);
            helm.attach(v, new SbwHullInput(v), profile);
        }
        hull = v;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return hull != null && unit.m_20202_() == hull && !hull.isWreck() && hull.getSeatIndex(unit) == 0;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        helm.tickTimers();
        LivingEntity target = DriveVehicleGoal.liveTarget(unit);
        boolean hurt = DriveVehicleGoal.writtenOff(hull, DriveVehicleGoal.breakOff(unit));
        // A positional order outranks a target unless the hull is hurt; a hurt hull always takes
        // the fight branch, which only opens distance or holds.
        if (target != null && (!DriveVehicleGoal.positional(unit) || hurt)) {
            fight(target, hurt);
            return;
        }
        BlockPos dest = water(DriveVehicleGoal.destination(unit));
        if (dest == null) { hold(); return; }
        double arrive = VehicleTargeting.arrivalDistance(unit, profile.width());
        // The squared distance uses the hull's own Y, so arrival is judged horizontally against
        // the squared arrival radius.
        if (hull.m_20275_(dest.m_123341_() + 0.5, hull.m_20186_(), dest.m_123343_() + 0.5) > arrive * arrive) {
            helm.navigateTo(dest);
        } else {
            hold();
        }
    }

    private void fight(LivingEntity target, boolean hurt) {
        BlockPos tp = target.m_20183_();
        double dist = Math.sqrt(hull.m_20275_(tp.m_123341_() + 0.5, hull.m_20186_(), tp.m_123343_() + 0.5));
        VehicleWeapons.TargetCategory cat = VehicleWeapons.classifyTarget(target);
        double ring = Facts.preferredRange(cat) * DoctrineKnobs.ringScale(Doctrine.forCrew(unit));
        double band = Facts.rangeDeadband(cat);
        // With ring 60, a hurt hull opens distance until it is past 70 blocks and then holds.
        if (hurt) {
            if (dist > ring + HURT_RETREAT_MARGIN) hold();
            else helm.openDistance(tp, ring + HURT_RETREAT_MARGIN);
            return;
        }
        BlockPos combat = water(tp);
        // Closing in only happens when a water point lies under the target. A far target with none
        // falls through to hold, since dist cannot also be under ring minus band.
        if (dist > ring + band && combat != null) helm.navigateTo(combat);
        else if (dist < ring - band) helm.openDistance(tp, ring);
        else hold();
    }

    private void hold() {
        helm.stopEngines();
        helm.clearRecovery();
    }

    /** The water point under {@code raw}, re-projected only when the raw point drifts. */
    @Nullable
    private BlockPos water(@Nullable BlockPos raw) {
        // A null destination also clears the cache, so the next order is always projected fresh.
        if (raw == null) return rawDestination = waterDestination = null;
        // A drift over 25 squared blocks (more than 5 blocks) re-projects. Smaller moves keep the
        // old water point, so a slowly drifting target does not trigger a projection every tick.
        if (rawDestination == null || rawDestination.m_123331_(raw) > REPROJECT_DRIFT_SQ) {
            rawDestination = raw;
            waterDestination = WaterSupport.projectToWater(unit.m_9236_(), raw);
        }
        return waterDestination;
    }

    @Override
    public void m_8041_() {
        if (hull != null) helm.stopEngines();
        // Clearing the cache and profile here means the next start recomputes both for whatever
        // hull is then ridden.
        helm.clear();
        hull = null;
        profile = null;
        rawDestination = waterDestination = null;
    }
}
