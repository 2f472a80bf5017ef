package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.entity.vehicle.MortarEntity;
import com.atsuishio.superbwarfare.entity.vehicle.Type63Entity;
import com.atsuishio.superbwarfare.entity.vehicle.base.ArtilleryEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.TripodCompat;
import com.ralreza.tacz_sewv.config.EasyMode;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;
import com.ralreza.tacz_sewv.entity.ai.core.gunnery.Round;
import com.ralreza.tacz_sewv.entity.ai.core.gunnery.SeatWeaponPicker;
import com.ralreza.tacz_sewv.entity.ai.suppression.SuppressionBus;
import com.ralreza.tacz_sewv.entity.ai.support.FormationSubjects;
import com.ralreza.tacz_sewv.entity.ai.support.SuppressiveFire;
import com.ralreza.tacz_sewv.util.LoadedClip;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * A unit working the weapons of the SBW seat it sits in: the seat's round is chosen by
 * {@link SeatWeaponPicker} every {@link #DECIDE_TICKS}, the gun is laid on the (led) target — the
 * turret for the turret controller, the unit's look otherwise — and a shot is released once the
 * gun is laid, the line is clear of terrain, friends and a raised tripod shield, no friend stands
 * by the aim point, and orders allow fire.
 * Mortars (emplaced or on a hull), Type 63 launchers and field guns have their own crew goals.
 */
public class TurretGunnerGoal extends Goal {
    /** Largest lay error, in degrees, at which the gun still fires. */
    private static final double LAID_DEG = 5.0;
    /** A terrain hit this close (squared blocks) to the aim point does not block the shot. */
    private static final double NEAR_TARGET_SQ = 4.0;
    /** Ticks between round choices while engaged. */
    private static final int DECIDE_TICKS = 10;

    private final AbstractUnit unit;
    private VehicleEntity hull;
    private int seat;
    private long nextShotTime = Long.MIN_VALUE;
    /** Ticks until the round is chosen again (0 on a fresh engagement). */
    private int decideIn;

    public TurretGunnerGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_() || !(unit.m_20202_() instanceof VehicleEntity v) || v.isWreck()) return false;
        if (v instanceof MortarEntity || v instanceof Type63Entity || v instanceof ArtilleryEntity) return false;
        int s = v.getSeatIndex(unit);
        if (s < 0 || !armed(v, s) || ManVehicleMortarGoal.isMortarSeat(v, s) || target() == null) return false;
        hull = v;
        seat = s;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return hull != null && unit.m_20202_() == hull && !hull.isWreck()
                && hull.getSeatIndex(unit) == seat && target() != null;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8041_() {
        hull = null;
        decideIn = 0;
    }

    static boolean armed(VehicleEntity v, int seat) {
        if (v.getSeat(seat) == null) return false;
        for (int slot = 0; slot < v.getSeat(seat).weapons().size(); slot++) {
            if (VehicleWeapons.isRealWeapon(v, seat, slot)) return true;
        }
        return false;
    }

    @Nullable
    private LivingEntity target() {
        LivingEntity t = DriveVehicleGoal.liveTarget(unit);
        return t != null && VehicleTargeting.isValidHostileTarget(unit, t) ? t : null;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = target();
        if (target == null) return;
        // The machine gun is left to the hull's suppressive fire while that holds a live claim.
        long now = unit.m_9236_().m_46467_();
        if (SuppressiveFire.isSuppressing(hull, now) && seat == SuppressiveFire.machineGunSeat(hull, now)) return;
        if (--decideIn <= 0) {
            decideIn = DECIDE_TICKS;
            SeatWeaponPicker.Decision d = SeatWeaponPicker.decide(hull, seat, target, unit);
            if (d.pick() != null) load(d.pick().option().round());
        }
        GunData gun = hull.getGunData(seat);
        Vec3 from = hull.getShootPos(unit, 1.0F);
        Vec3 aim = aimPoint(target, from, gun);
        lay(aim.m_82546_(from));
        if (gun == null || !mayFire()) return;
        boolean missile = VehicleWeapons.roleOfCurrentWeapon(hull, seat) == VehicleWeapons.ROLE_MISSILE;
        if (missile && (!VehicleWeapons.specialReady(hull, seat, hull.getWeaponIndex(seat))
                || !VehicleWeapons.specialLinedUp(hull, unit, target))) return;
        if (!missile && !laid(from, aim)) return;
        if (!clearShot(from, aim) || TripodCompat.shieldInLine(target, from, aim.m_82546_(from)) || !hull.canShoot(unit)) return;
        hull.vehicleShoot(unit, missile ? body(target).m_20148_() : null, aim);
        SuppressionBus.onVehicleShot(hull, unit);
        nextShotTime = unit.m_9236_().m_46467_() + EasyMode.aiFireCooldownTicks(unit);
    }

    /** Selects the round's slot and ammunition. */
    private void load(Round round) {
        if (hull.getWeaponIndex(seat) != round.slot()) hull.setWeaponIndex(seat, round.slot());
        GunData gun = VehicleWeapons.gunData(hull, seat, round.slot());
        if (gun != null && round.consumerCount() > 1 && gun.selectedAmmoType.get() != round.consumerIndex()) {
            gun.selectedAmmoType.set(round.consumerIndex());
        }
    }

    /** The turret controller turns the turret; every crewman looks along the line. */
    private void lay(Vec3 dir) {
        if (hull.hasTurret() && seat == hull.getTurretControllerIndex()) hull.turretAutoAimFromVector(dir);
        Vec3 eye = unit.m_146892_().m_82549_(dir);
        unit.m_21563_().m_24946_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
    }

    /** A rider is aimed at through its mount. */
    private static Entity body(LivingEntity target) {
        return target.m_20202_() != null ? target.m_20202_() : target;
    }

    /** The centre of the target's body, led by its motion over the round's flight time. */
    private static Vec3 aimPoint(LivingEntity target, Vec3 from, @Nullable GunData gun) {
        Entity body = body(target);
        Vec3 centre = body.m_20191_().m_82399_();
        double v = gun == null ? 0 : gun.getDefault().velocity;
        return v <= 0 ? centre : centre.m_82549_(body.m_20184_().m_82490_(from.m_82554_(centre) / v));
    }

    private boolean laid(Vec3 from, Vec3 aim) {
        Vec3 want = aim.m_82546_(from).m_82541_();
        Vec3 have = hull.getShootVec(unit, 1.0F).m_82541_();
        return Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, want.m_82526_(have))))) < LAID_DEG;
    }

    private boolean mayFire() {
        if (unit.m_9236_().m_46467_() < nextShotTime) return false;
        return !(unit instanceof PmcUnitEntity pmc && FormationSubjects.ceaseFire(pmc));
    }

    /** Terrain (but cover right at the target), friends on the line, and friends by the aim point. */
    private boolean clearShot(Vec3 from, Vec3 to) {
        HitResult hit = LoadedClip.clipAsVehicle(unit.m_9236_(), from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE);
        if (hit.m_6662_() != HitResult.Type.MISS && hit.m_82450_().m_82557_(to) > NEAR_TARGET_SQ) return false;
        if (VehicleTargeting.alliedInLineOfFire(unit, hull, from, to)) return false;
        return !VehicleTargeting.friendlyNearPoint(unit, to, SewvConfig.FRIENDLY_FIRE_VEHICLE_RADIUS.get());
    }
}
