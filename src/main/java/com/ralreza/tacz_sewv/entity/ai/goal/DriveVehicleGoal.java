package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType;
import com.atsuishio.superbwarfare.data.vehicle.subdata.SeatInfo;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.TripodCompat;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.core.HullProfile;
import com.ralreza.tacz_sewv.entity.ai.core.SbwHullInput;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleDriver;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;
import com.ralreza.tacz_sewv.entity.ai.march.MarchRegistry;
import com.ralreza.tacz_sewv.entity.ai.support.CarrierRecall;
import com.ralreza.tacz_sewv.entity.ai.support.CoverHoldOrders;
import com.ralreza.tacz_sewv.entity.ai.support.DismountSequence;
import com.ralreza.tacz_sewv.entity.ai.support.SuppressOrders;
import com.ralreza.tacz_sewv.entity.ai.support.SuppressiveFire;
import com.ralreza.tacz_sewv.entity.ai.support.VehicleFormation;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;
import com.ralreza.tacz_sewv.entity.ai.utility.Facts;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Drives a wheeled or tracked SBW hull from its driver seat (seat 0): to the unit's order point
 * (its formation slot when it has one), or, with a live target and no positional order, keeps the
 * target in the preferred range band; a badly hurt hull backs off. A unit without orders drives
 * its hull to its march slot ({@link MarchRegistry}) while it marches. On contact the riders step
 * out ({@link DismountSequence}); once the fight is over the squad that left is called back aboard
 * ({@link CarrierRecall}) while the hull waits. {@link VehicleDriver} steers
 * through {@link SbwHullInput}. The order decoding here is shared with {@link DriveShipGoal}.
 */
public class DriveVehicleGoal extends Goal {
    /** Health fraction under which the hull fights from farther out. */
    static final float HURT_FRACTION = 0.35f;
    /** Blocks a hurt hull adds to its preferred range. */
    private static final double HURT_EXTRA_RANGE = 20.0;

    private final AbstractUnit unit;
    private final HullFacts facts = new HullFacts();
    private final VehicleDriver driver;
    private VehicleEntity hull;
    private HullProfile profile;
    private final DismountSequence dismount = new DismountSequence();
    private final CarrierRecall recall = new CarrierRecall();
    /** The target the running dismount answers. */
    @Nullable private LivingEntity dismountFor;

    public DriveVehicleGoal(AbstractUnit unit) {
        this.unit = unit;
        this.driver = new VehicleDriver(unit, facts);
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_() || !(unit.m_20202_() instanceof VehicleEntity v)) return false;
        if (!HullFacts.isGroundMobileHull(v) || v.isWreck() || v.getSeatIndex(unit) != 0) return false;
        if (hull != v) {
            profile = profileOf(v);
            facts.attachProfile(v, profile);
            driver.attach(v, new SbwHullInput(v), profile);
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
        driver.tickTimers();
        // A suppression order given to the driver is worked by the hull's machine gun, whatever
        // the hull does, until a target comes within the crew's self-defence radius.
        long now = unit.m_9236_().m_46467_();
        BlockPos grid = SuppressOrders.active(unit, now);
        if (grid != null && !SuppressOrders.selfDefence(unit, SuppressOrders.CREW_SELF_DEFENCE)) {
            SuppressiveFire.tick(unit, hull, SuppressiveFire.machineGunSeat(hull, now), grid, now, true);
        }
        if (dismount.active()) {
            hold();
            dismount.tick(unit, hull);
            if (!dismount.active() && dismountFor != null) {
                recall.arm(dismountFor, dismount.exited(), hull, unit.m_9236_());
            }
            return;
        }
        if (recall.tick(unit, hull)) {
            hold();
            return;
        }
        LivingEntity target = liveTarget(unit);
        if (target != null && !positional(unit)) {
            boolean armour = VehicleWeapons.classifyTarget(target) == VehicleWeapons.TargetCategory.VEHICLE;
            if (dismount.begin(unit, hull, crewSeats(hull), target, armour)) {
                dismountFor = target;
                hold();
                return;
            }
            fight(target);
            return;
        }
        BlockPos dest = destination(unit);
        if (dest == null) { hold(); return; }
        double distSq = distSq(dest);
        double arrive = VehicleTargeting.arrivalDistance(unit, profile.width());
        if (distSq <= arrive * arrive) {
            driver.holdStation(VehicleTargeting.formationForward(unit));
            driver.clearRecovery();
        } else {
            driver.navigateTo(dest, distSq);
        }
    }

    /** Advance beyond the band, back off inside it, hold within it; retreat when hurt. */
    private void fight(LivingEntity target) {
        VehicleWeapons.TargetCategory cat = VehicleWeapons.classifyTarget(target);
        double ring = TripodCompat.standoffRing(unit, target, Facts.preferredRange(cat) * DoctrineKnobs.ringScale(Doctrine.forCrew(unit)));
        double band = Facts.rangeDeadband(cat);
        BlockPos tp = target.m_20183_();
        double distSq = distSq(tp);
        if (writtenOff(hull, breakOff(unit))) {
            driver.retreatFrom(tp, ring + HURT_EXTRA_RANGE, distSq);
            return;
        }
        double dist = Math.sqrt(distSq);
        if (dist > ring + band) driver.navigateTo(tp, distSq);
        else if (dist < ring - band) driver.retreatFrom(tp, ring, distSq);
        else hold();
    }

    private void hold() {
        driver.stop();
        driver.clearRecovery();
    }

    private double distSq(BlockPos p) {
        double dx = p.m_123341_() + 0.5 - hull.m_20185_(), dz = p.m_123343_() + 0.5 - hull.m_20189_();
        return dx * dx + dz * dz;
    }

    @Override
    public void m_8041_() {
        if (hull != null) driver.stop();
        dismount.abort(unit.m_9236_().m_46467_());
        recall.onGoalStop(unit.m_9236_());
        dismountFor = null;
        driver.clear();
        hull = null;
        profile = null;
    }

    /** The driver's seat and every armed seat; riders sit in the others. */
    private static Set<Integer> crewSeats(VehicleEntity v) {
        Set<Integer> out = new HashSet<>();
        out.add(0);
        for (int s = 1; s < v.getMaxPassengers(); s++) {
            SeatInfo seat = v.getSeat(s);
            if (seat != null && !seat.weapons().isEmpty()) out.add(s);
        }
        return out;
    }

    // ---- shared with DriveShipGoal ----

    /** Driving facts of an SBW hull, from its engine type and size. */
    static HullProfile profileOf(VehicleEntity v) {
        EngineType t = HullFacts.engineType(v);
        return new HullProfile(t == EngineType.TRACK, t == EngineType.WHEEL, t == EngineType.SHIP, false,
                v.m_274421_(), v.m_20205_(), v.m_20206_(), Double.NaN);
    }

    /** The hurt fraction moved by the crew's doctrine break-off health (as is for a neutral one). */
    static float breakOff(AbstractUnit unit) {
        return (float) (HURT_FRACTION * DoctrineKnobs.breakOffHealth(Doctrine.forCrew(unit))
                / DoctrineKnobs.BASE_BREAK_OFF);
    }

    /** The hurt fraction at which an aircraft breaks off, moved by the crew's doctrine. */
    static float emergencyLand(AbstractUnit unit) {
        return (float) (HURT_FRACTION * DoctrineKnobs.emergencyLandScale(Doctrine.forCrew(unit)));
    }

    /** Health at or under {@code fraction} of the maximum. */
    static boolean writtenOff(VehicleEntity v, float fraction) {
        return v.getMaxHealth() > 0 && v.getHealth() <= v.getMaxHealth() * fraction;
    }

    @Nullable
    static LivingEntity liveTarget(AbstractUnit unit) {
        LivingEntity t = unit.m_5448_();
        return t != null && t.m_6084_() ? t : null;
    }

    /** Orders that place the hull at a point, a mounted cover-and-hold order among them. */
    static boolean positional(AbstractUnit unit) {
        return coverSpot(unit) != null || unit instanceof PmcUnitEntity pmc && switch (pmc.getOrder()) {
            case MOVE_TO_POSITION, FOLLOW_COMMANDER, FORM_WEDGE, FORM_COLUMN -> true;
            default -> false;
        };
    }

    /**
     * Where the order wants the hull: the spot of a mounted cover-and-hold order; the formation slot
     * around the move point or the commander, else the point itself; the live target for attack
     * orders and for units without orders.
     */
    @Nullable
    static BlockPos destination(AbstractUnit unit) {
        BlockPos cover = coverSpot(unit);
        if (cover != null) return cover;
        LivingEntity t = liveTarget(unit);
        if (!(unit instanceof PmcUnitEntity pmc)) return t != null ? t.m_20183_() : marchSlot(unit);
        Player owner = owner(pmc);
        return switch (pmc.getOrder()) {
            case MOVE_TO_POSITION -> {
                Vec3 at = pmc.getMoveToTarget();
                if (at == null || at.equals(Vec3.f_82478_)) yield null;
                BlockPos slot = VehicleFormation.formationSlotPos(unit.m_9236_(), pmc, at);
                yield slot != null ? slot : BlockPos.m_274446_(at);
            }
            case FOLLOW_COMMANDER -> {
                if (owner == null) yield null;
                BlockPos slot = VehicleFormation.formationSlotPos(unit.m_9236_(), pmc, owner.m_20182_());
                yield slot != null ? slot : owner.m_20183_();
            }
            case FORM_WEDGE, FORM_COLUMN -> owner == null && !VehicleFormation.isUnitFollower(pmc) ? null
                    : VehicleFormation.formationSlotPos(unit.m_9236_(), pmc,
                            owner != null ? owner.m_20182_() : unit.m_20182_());
            case ATTACK_THAT_TARGET, FREE_FIRE -> t != null ? t.m_20183_() : null;
            default -> null;
        };
    }

    /** The spot of the driver's mounted cover-and-hold order, on the way there and while holding it. */
    @Nullable
    private static BlockPos coverSpot(AbstractUnit unit) {
        if (!CoverHoldOrders.transit(unit) && !CoverHoldOrders.holding(unit)) return null;
        CoverHoldOrders.Order hold = CoverHoldOrders.active(unit, unit.m_9236_().m_46467_());
        return hold != null && hold.mounted() ? hold.spot() : null;
    }

    /** The hull slot of a marching driver, at the driver's height; null when it has none. */
    @Nullable
    private static BlockPos marchSlot(AbstractUnit unit) {
        MarchRegistry.Slot slot = MarchRegistry.slotFor(unit.m_19879_(), unit.m_9236_().m_46467_());
        return slot != null && slot.hull() ? BlockPos.m_274561_(slot.x(), unit.m_20186_(), slot.z()) : null;
    }

    @Nullable
    private static Player owner(PmcUnitEntity pmc) {
        UUID id = pmc.getOwnerUUID();
        return id != null ? pmc.m_9236_().m_46003_(id) : null;
    }
}
