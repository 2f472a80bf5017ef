package com.ralreza.tacz_sewv.compat.lv;

import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.core.HullProfile;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleDriver;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;
import com.ralreza.tacz_sewv.entity.ai.utility.Facts;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;

/**
 * Vanilla {@code Goal} that drives a wheeled or tracked LV hull from its driver seat (seat 0): it travels to
 * the unit's destination, or fights a live target by keeping it in a preferred range band, and backs off when
 * the hull is badly hurt. {@link VehicleDriver} does the steering through {@link LvHullInput}, and
 * {@link LvSupply} keeps the hull's fuel topped up.
 */
final class LvDriveGoal extends Goal {
    /**
     * Passed to LvHulls.writtenOff like LvBailOutGoal's 0.15. The drive goal uses the larger
     * value, so it retreats at a threshold above the bail-out one.
     */
    private static final float HURT_FRACTION = 0.35f;
    /**
     * Example: with a preferred range of 40, a written-off hull retreats to 60.
     */
    private static final double HURT_EXTRA_RANGE = 20.0;

    private final AbstractUnit unit;
    private final HullFacts facts = new HullFacts();
    private final VehicleDriver driver;
    private AbstractVehicle hull;
    private HullProfile profile;

    LvDriveGoal(AbstractUnit unit) {
        this.unit = unit;
        this.driver = new VehicleDriver(unit, facts);
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        if (!LvCompat.aiEnabled()) return false;
        if (!(unit.m_20202_() instanceof AbstractVehicle v)) return false;
        LvHulls.Kind kind = LvHulls.kindOf(v);
        // Only wheeled and tracked hulls are driven here.
        if (kind != LvHulls.Kind.WHEELED && kind != LvHulls.Kind.TRACKED) return false; // rotors & boats: their own goals
        // Only the seat-0 occupant of a live hull drives.
        if (LvHulls.seat0Occupant(v) != unit || v.isDestroyed()) return false;         // not the driver
        HullProfile p = LvHulls.profileOf(v);
        if (p == null) return false;
        // The input is rebuilt only for a new hull. Because m_8041_ nulls hull, every restart
        // re-attaches.
        if (hull != v) {
            facts.attachProfile(v, p);
            driver.attach(v, new LvHullInput(v, LvHullInput.steeringKind(kind)), p);
        }
        hull = v;
        profile = p;
        return true;
    }

    @Override
    public boolean m_8045_() {
        // Ends when the unit leaves the hull or seat 0, the hull is destroyed, or LV AI is
        // switched off.
        return hull != null && unit.m_20202_() == hull && !hull.isDestroyed()
                && LvHulls.seat0Occupant(hull) == unit && LvCompat.aiEnabled();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        driver.tickTimers();
        // Fuel is topped up every tick while driving.
        LvSupply.topUpFuel(hull);
        LivingEntity target = LvOrders.liveTarget(unit);
        // A positional order drives to the place even with a target nearby.
        if (target != null && !LvOrders.positional(unit)) fight(target);
        else travel();
    }

    /** Drive to the destination; on arrival hold station facing the formation heading. Stop when there is none. */
    private void travel() {
        BlockPos dest = LvOrders.destination(unit);
        if (dest == null) { hold(); return; }
        double distSq = horizontalDistSq(dest);
        double arrive = VehicleTargeting.arrivalDistance(unit, profile.width());
        // Compared squared. Example: an arrival distance of 4 means within 16.
        if (distSq <= arrive * arrive) {
            driver.holdStation(VehicleTargeting.formationForward(unit));
            driver.clearRecovery();
        } else {
            driver.navigateTo(dest, distSq);
        }
    }

    /** Close on targets beyond the range band, back off from targets inside it, hold within it, and retreat
     *  further when the hull is written off. */
    private void fight(LivingEntity target) {
        VehicleWeapons.TargetCategory cat = VehicleWeapons.classifyTarget(target);
        Doctrine doctrine = Doctrine.forCrew(unit);
        double ring = Facts.preferredRange(cat) * DoctrineKnobs.ringScale(doctrine);
        double band = Facts.rangeDeadband(cat);
        BlockPos tp = target.m_20183_();
        double distSq = horizontalDistSq(tp);
        // The hurt fraction moves with the doctrine's break-off health (as is for a neutral one).
        if (LvHulls.writtenOff(hull, (float) (HURT_FRACTION * DoctrineKnobs.breakOffHealth(doctrine)
                / DoctrineKnobs.BASE_BREAK_OFF))) {
            driver.retreatFrom(tp, ring + HURT_EXTRA_RANGE, distSq);
            return;
        }
        // The square root is taken only after the written-off branch has returned.
        double dist = Math.sqrt(distSq);
        // Example: ring 30 and band 5 mean advance beyond 35, back off under 25, and hold between
        // 25 and 35.
        if (dist > ring + band) driver.navigateTo(tp, distSq);
        else if (dist < ring - band) driver.retreatFrom(tp, ring, distSq);
        else hold();   // in the band: hold position
    }

    private void hold() {
        driver.stop();
        driver.clearRecovery();
    }

    private double horizontalDistSq(BlockPos p) {
        // +0.5 measures to the block's centre.
        double dx = p.m_123341_() + 0.5 - hull.m_20185_();
        double dz = p.m_123343_() + 0.5 - hull.m_20189_();
        return dx * dx + dz * dz;
    }

    @Override
    public void m_8041_() {
        // stop() needs an attached hull. clear() runs regardless.
        if (hull != null) driver.stop();
        driver.clear();
        hull = null;
        profile = null;
    }
}
