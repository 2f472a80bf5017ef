package com.ralreza.tacz_sewv.compat.lv;

import com.ralreza.tacz_sewv.entity.ai.core.HullProfile;
import com.ralreza.tacz_sewv.entity.ai.core.ShipHelm;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;
import com.ralreza.tacz_sewv.entity.ai.support.WaterSupport;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;

/**
 * Drives any vessel {@link AbstractVehicle} that lists the riding unit in seat 0.
 *
 * <p>With a live target the ship closes to its stand-off ring and holds there,
 * opening distance when caught too close. With no target it runs to the water point
 * under its order destination, and with neither it holds still.
 */
final class LvShipGoal extends Goal {

    /** Against troops, inside this the hull opens distance. */
    private static final double TOO_CLOSE = 12.0;

    /** Stand-off ring against troops. */
    private static final double TOO_FAR = 30.0;

    /** Stand-off ring for an armoured target, and its band. */
    private static final double VEHICLE_RING = 36.0;
    private static final double RING_DEADBAND = 5.0;


    /** How far beyond the ring a badly hurt hull opens the gap to. */
    private static final double HURT_RETREAT_MARGIN = 10.0;

    /** How far the raw move point may drift before the water point under it is re-resolved. */
    private static final double REPROJECT_DRIFT_SQ = 25.0;

    private final AbstractUnit unit;
    private final ShipHelm helm;

    private AbstractVehicle hull;
    private HullProfile profile;

    /** The last raw point this unit was ordered to, and the water point projected under it. */
    private BlockPos rawDestination;
    private BlockPos waterDestination;

    LvShipGoal(AbstractUnit unit) {
        this.unit = unit;
        this.helm = new ShipHelm(unit);
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        // Run only when the unit rides a vessel, sits in its seat 0, and the hull has a profile.
        if (!LvCompat.aiEnabled()) return false;
        if (!(this.unit.m_20202_() instanceof AbstractVehicle v)) return false;
        if (LvHulls.kindOf(v) != LvHulls.Kind.VESSEL) return false;
        if (LvHulls.seat0Occupant(v) != this.unit || v.isDestroyed()) return false;
        final HullProfile p = LvHulls.profileOf(v);
        if (p == null) return false;
        // Re-attach the helm only when the hull changes.
        if (this.hull != v) {
            // The helm keeps its per-hull state across ticks and is rebuilt only for a different
            // hull.
            this.helm.attach(v, new LvHullInput(v, LvSteering.Kind.VESSEL), p);
        }
        this.hull = v;
        this.profile = p;
        return true;
    }

    @Override
    public boolean m_8045_() {
        // Continue only while still riding THIS hull in seat 0.
        return this.hull != null
                && this.unit.m_20202_() == this.hull
                && !this.hull.isDestroyed()
                && LvHulls.seat0Occupant(this.hull) == this.unit
                && LvCompat.aiEnabled();
    }

    @Override
    public boolean m_183429_() {
        // The helm timers must advance every tick.
        return true;
    }

    @Override
    public void m_8037_() {
        // Timers advance every tick, before any branch can return early.
        this.helm.tickTimers();

        // Keep the hull fuelled.
        LvSupply.topUpFuel(this.hull);

        final LivingEntity target = LvOrders.liveTarget(this.unit);

        // With a target the ship fights, unless it holds a positional order and is not
        // written off.
        if (target != null && (!LvOrders.positional(this.unit)
                || LvHulls.writtenOff(this.hull, this.hurtFraction()))) {
            this.fight(target);
            return;
        }

        // No target to fight: run to the water point under the order destination.
        final BlockPos dest = this.waterDestination(LvOrders.destination(this.unit));
        if (dest == null) {
            // No order: come to rest.
            this.hold();
            return;
        }
        final double dx = dest.m_123341_() + 0.5 - this.hull.m_20185_();
        final double dz = dest.m_123343_() + 0.5 - this.hull.m_20189_();
        // The arrival radius depends on the unit and the hull width, so wider hulls stop further
        // from the point.
        final double arrive = VehicleTargeting.arrivalDistance(this.unit, this.profile.width());
        if (dx * dx + dz * dz > arrive * arrive) {
            this.helm.navigateTo(dest);
        } else {
            // Arrived.
            this.hold();
        }
    }

    /** A hull written off at its crew's doctrine break-off health (0.25 for a neutral one)
     *  disengages instead of fighting. */
    private float hurtFraction() {
        return (float) DoctrineKnobs.breakOffHealth(Doctrine.forCrew(this.unit));
    }

    /**
     * Fight {@code target}: close to the stand-off ring, open distance when too close,
     * and hold in between. A written-off hull only opens distance.
     */
    private void fight(LivingEntity target) {
        final BlockPos targetPos = target.m_20183_();
        // Measured at the hull's own height, this is the horizontal distance to the target block's
        // centre.
        final double dist = Math.sqrt(this.hull.m_20275_(
                targetPos.m_123341_() + 0.5, this.hull.m_20186_(), targetPos.m_123343_() + 0.5));

        final boolean armoured =
                VehicleWeapons.classifyTarget(target) == VehicleWeapons.TargetCategory.VEHICLE;
        final double ring = (armoured ? VEHICLE_RING : TOO_FAR) * DoctrineKnobs.ringScale(Doctrine.forCrew(this.unit));

        // Closer than this, open the distance back to the ring.
        final double keepAway = armoured ? ring - RING_DEADBAND : TOO_CLOSE;

        // A written-off hull disengages: it opens distance past the ring and holds once there.
        if (LvHulls.writtenOff(this.hull, this.hurtFraction())) {
            // A written-off hull holds once past 46 blocks from armour or 40 from troops, and
            // otherwise keeps opening the gap.
            if (dist > ring + HURT_RETREAT_MARGIN) {
                this.hold();
            } else {
                this.helm.openDistance(targetPos, ring + HURT_RETREAT_MARGIN);
            }
            return;
        }

        // Close to the ring only toward a water point near the target.
        final BlockPos combatPos = this.waterDestination(targetPos);
        // With no water point near the target, the ship never closes. It only opens distance or
        // holds.
        if (dist > ring + RING_DEADBAND && combatPos != null) {
            this.helm.navigateTo(combatPos);
        } else if (dist < keepAway) {
            this.helm.openDistance(targetPos, ring);
        } else {
            this.hold();
        }
    }

    /** Stop the engines and clear any recovery state. */
    private void hold() {
        this.helm.stopEngines();
        this.helm.clearRecovery();
    }

    /**
     * The water point under {@code raw}. Re-projected only when the raw point moves
     * appreciably, because this runs every tick.
     */
    private BlockPos waterDestination(BlockPos raw) {
        if (raw == null) {
            this.rawDestination = null;
            this.waterDestination = null;
            return null;
        }
        // The squared limit of 25 means a raw point that moved up to 5 blocks reuses the old water
        // point.
        if (this.rawDestination == null || this.rawDestination.m_123331_(raw) > REPROJECT_DRIFT_SQ) {
            this.rawDestination = raw;
            // A null projection is cached too, and stays null until the raw point drifts more than
            // 5 blocks.
            this.waterDestination = WaterSupport.projectToWater(this.unit.m_9236_(), raw);
        }
        return this.waterDestination;
    }

    @Override
    public void m_8041_() {
        // Release the hull: stop the engines and clear the helm.
        if (this.hull != null) {
            this.helm.stopEngines();
        }
        // The helm is cleared even when no hull was attached.
        this.helm.clear();
        this.hull = null;
        this.profile = null;
        this.rawDestination = null;
        this.waterDestination = null;
    }
}
