package com.ralreza.tacz_sewv.compat.lv;

import com.ralreza.tacz_sewv.config.EasyMode;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;
import com.ralreza.tacz_sewv.entity.ai.support.FormationSubjects;
import com.ralreza.tacz_sewv.util.LoadedClip;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

import org.ywzj.vehicle.custom.part.data.WeaponUnitData;
import org.ywzj.vehicle.custom.weapon.data.VehicleCannonWeaponData;
import org.ywzj.vehicle.custom.weapon.data.VehicleMissileWeaponData;
import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;
import org.ywzj.vehicle.vehicle.part.WeaponUnit;
import org.ywzj.vehicle.vehicle.pojo.AimContext;
import org.ywzj.vehicle.vehicle.weapon.AbstractVehicleWeapon;
import org.ywzj.vehicle.vehicle.weapon.VehicleAerialBomb;
import org.ywzj.vehicle.vehicle.weapon.VehicleCannon;
import org.ywzj.vehicle.vehicle.weapon.VehicleDecoyFlare;
import org.ywzj.vehicle.vehicle.weapon.VehicleGrenade;
import org.ywzj.vehicle.vehicle.weapon.VehicleMissile;
import org.ywzj.vehicle.vehicle.weapon.VehicleRocket;

/** A seated unit working the weapon station of the seat it occupies: it aims the station at its
 * target and releases a shot once the barrel is laid and the line of fire is clear. */
final class LvGunnerGoal extends Goal {

    /** Largest lay error, in degrees, at which the unit still shoots. */
    private static final float LAID_DEG = 5.0F;
    /** Caliber at/above which a cannon counts as heavy, and the damage mark used instead when the
     * weapon's data has no caliber. */
    private static final float HEAVY_CALIBER = 20.0F;
    private static final float HEAVY_DAMAGE = 40.0F;

    private final AbstractUnit unit;
    private AbstractVehicle hull;
    private WeaponUnit station;
    /** The earliest game-time tick the unit may release its next shot. */
    private long nextShotTime = Long.MIN_VALUE;

    LvGunnerGoal(AbstractUnit unit) {
        this.unit = unit;
        // An empty flag set is passed, so this goal reserves none of the flags the unit's other
        // goals may use.
        this.m_7021_(EnumSet.noneOf(Flag.class));
    }

    @Override
    public boolean m_8036_() {
        if (!LvCompat.aiEnabled()) return false;
        if (!(unit.m_20202_() instanceof AbstractVehicle v) || !LvHulls.isCrewable(v)) return false;
        WeaponUnit wu = LvHulls.weaponUnitOf(v, unit);
        if (wu == null || wu.getIndexedWeapons().isEmpty()) return false;
        if (target() == null) return false;
        hull = v;
        station = wu;
        return true;
    }

    @Override
    public boolean m_8045_() {
        // The station is compared by reference, so moving to another seat or station ends the goal
        // even on the same hull.
        return hull != null && unit.m_20202_() == hull && LvHulls.isCrewable(hull)
                && LvHulls.weaponUnitOf(hull, unit) == station && target() != null;
    }

    @Override
    public boolean m_183429_() {
        return true; // laying the gun is per-tick work
    }

    @Override
    public void m_8041_() {
        // nextShotTime is kept, so the fire interval still runs if the goal restarts straight
        // away.
        hull = null;
        station = null;
    }

    /** The unit's live order target, if it is still a valid hostile. */
    @Nullable
    private LivingEntity target() {
        LivingEntity t = LvOrders.liveTarget(unit);
        return (t != null && VehicleTargeting.isValidHostileTarget(unit, t)) ? t : null;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = target();
        if (target == null) return;

        // Top up every station weapon from the hull's stock.
        for (AbstractVehicleWeapon<?> w : station.getIndexedWeapons()) {
            // The ammo is issued before pickWeapon runs, so its hasAmmo check sees the topped-up
            // count on the same tick.
            LvSupply.issueAmmo(hull, station.proxyWeapon(w));
        }

        VehicleWeapons.TargetCategory category = VehicleWeapons.classifyTarget(target);
        int index = pickWeapon(category);
        // Index -1 gives a null weapon. The station is still aimed at the target's centre, but
        // nothing is fired.
        AbstractVehicleWeapon<?> weapon = index < 0 ? null
                : station.proxyWeapon(station.getIndexedWeapons().get(index));

        Vec3 aimPoint = aimPoint(target, weapon);
        // The aim is set before the fire checks, so the station keeps turning during the cooldown
        // and while a ceased-fire order holds.
        station.aim(aimPoint); // the slew rate lives in the mounts; the unit only points
        if (weapon == null || !mayFire()) return;

        WeaponUnit firing = weapon.getWeaponUnit();
        // The lay is judged on the weapon's own unit, which may be a child of the seat's station.
        // The missile lock below goes to its root parent.
        if (!laid(firing)) return;
        List<AimContext> contexts = contexts(firing, aimPoint);
        if (contexts.isEmpty()) return;
        // Only the first context's origin is tested, so the other barrels of a salvo are assumed
        // to share its line.
        if (!clearShot(contexts.get(0).from, aimPoint)) return;
        if (weapon instanceof VehicleMissile m
                && m.getData().getGuidance() == VehicleMissileWeaponData.Guidance.HOMING) {
            firing.getRootParentWeaponUnit().setLockedEntity(lockTarget(target));
        }
        station.shoot(index, contexts, unit);
        // The interval starts only after a real shot. Any failed check leaves nextShotTime as it
        // was, so the unit tries again next tick.
        nextShotTime = unit.m_9236_().m_46467_() + EasyMode.aiFireCooldownTicks(unit);
    }

    /** Index of the best-scoring weapon that has ammo and isn't reloading, or -1; ties go to the
     * lower index. */
    private int pickWeapon(VehicleWeapons.TargetCategory category) {
        List<AbstractVehicleWeapon<?>> weapons = station.getIndexedWeapons();
        boolean armour = category == VehicleWeapons.TargetCategory.VEHICLE;
        int best = -1;
        float bestScore = 0;
        for (int i = 0; i < weapons.size(); i++) {
            // Judged through the aim proxy, whose data describes the actual round.
            AbstractVehicleWeapon<?> w = station.proxyWeapon(weapons.get(i));
            float score = score(w, armour);
            // Weapons scoring 0 (bombs, flares, artillery) are never picked, even when they are
            // the only loaded weapon. Only a strictly higher score replaces the current best.
            if (score <= 0 || !w.hasAmmo() || w.isReloading()) continue;
            if (score > bestScore) {
                bestScore = score;
                best = i;
            }
        }
        return best;
    }

    private static float score(AbstractVehicleWeapon<?> w, boolean armour) {
        if (w instanceof VehicleAerialBomb || w instanceof VehicleDecoyFlare) return 0; // not for ground
        if (w instanceof VehicleCannon cannon) {
            if (cannon.getData().isArtillery()) return 0; // indirect fire is left alone
            boolean heavy = heavy(w);
            // Against a vehicle, a 25-caliber cannon scores 2.0 and loses to a missile at 3.0.
            // Against anything else, a light cannon (3.0) beats a heavy one (2.0).
            return armour ? (heavy ? 2.0F : 0.5F) : (heavy ? 2.0F : 3.0F);
        }
        if (w instanceof VehicleMissile) return armour ? 3.0F : 0.5F;
        if (w instanceof VehicleRocket) return armour ? 2.5F : 1.0F;
        if (w instanceof VehicleGrenade) return armour ? 1.0F : 2.0F;
        // Weapon types not listed here score a neutral 1.0.
        return 1.0F;
    }

    /** Heavy by caliber when the data has one, otherwise by damage ({@link #HEAVY_DAMAGE}). */
    private static boolean heavy(AbstractVehicleWeapon<?> w) {
        Float caliber = w.getData().getCaliber();
        // The test is inclusive: caliber exactly 20, or damage exactly 40 when there is no
        // caliber, counts as heavy.
        return caliber != null ? caliber >= HEAVY_CALIBER : w.getData().getDamage() >= HEAVY_DAMAGE;
    }

    /** Centre of the target's bounding box (or its vehicle's), led by its motion over the round's
     * flight time. Missiles, weaponless ticks and rounds without a velocity aim at the centre. */
    private Vec3 aimPoint(LivingEntity target, @Nullable AbstractVehicleWeapon<?> weapon) {
        // A riding target is aimed through its vehicle, using the vehicle's box and motion.
        Entity body = target.m_20202_() != null ? target.m_20202_() : target;
        Vec3 centre = body.m_20191_().m_82399_();
        if (weapon == null || weapon instanceof VehicleMissile) return centre;

        float speed = weapon.getData().getVelocity();
        if (speed <= 0) return centre;
        // Lead: the target body's velocity over the flight time from the station's pivot.
        double flightTicks = station.worldPivotPosition().m_82554_(centre) / speed;
        return centre.m_82549_(body.m_20184_().m_82490_(flightTicks));
    }

    /** A target riding a vehicle has the vehicle locked instead. */
    private static Entity lockTarget(LivingEntity target) {
        return target.m_20202_() != null ? target.m_20202_() : target;
    }

    /** Waits out the fire interval (see {@link #nextShotTime}); a ceased-fire order holds the gun. */
    private boolean mayFire() {
        if (unit.m_9236_().m_46467_() < nextShotTime) return false;
        return !(unit instanceof PmcUnitEntity pmc && FormationSubjects.ceaseFire(pmc));
    }

    private static boolean laid(WeaponUnit unit) {
        // Both pitch and yaw error must be under LAID_DEG, and the limit is strict: 4.9 degrees
        // fires, 5.0 does not.
        return Math.abs(Mth.m_14177_(unit.getXRot() - unit.getXAimRot())) < LAID_DEG
                && Math.abs(Mth.m_14177_(unit.getYRot() - unit.getYAimRot())) < LAID_DEG;
    }

    /** The aim contexts the firing mode uses (one for RIPPLE, all for SALVO and FULL_SALVO, none
     * otherwise), each shifted by the hull's current motion and pointed at {@code aimPoint}. */
    private List<AimContext> contexts(WeaponUnit firing, Vec3 aimPoint) {
        WeaponUnitData.FiringMode mode = firing.getFiringMode();
        List<AimContext> contexts;
        if (mode == WeaponUnitData.FiringMode.RIPPLE) {
            // The contexts are copied into a mutable list. Their origins and positions are
            // rewritten below.
            contexts = new java.util.ArrayList<>(List.of(firing.aimContext()));
        } else if (mode == WeaponUnitData.FiringMode.SALVO
                || mode == WeaponUnitData.FiringMode.FULL_SALVO) {
            contexts = new java.util.ArrayList<>(firing.aimContexts());
        } else {
            // Any other firing mode yields no contexts, so a weapon in that mode is aimed but
            // never fired.
            return List.of();
        }
        Vec3 drift = hull.m_20184_();
        for (AimContext context : contexts) {
            // Each origin is advanced by one tick of the hull's motion. Every context is then
            // pointed at the same aim point.
            context.from = context.from.m_82549_(drift);
            context.position = aimPoint;
        }
        return contexts;
    }

    /** Is the line from the muzzle free of terrain (blocks near the target don't count) and of
     * allies? */
    private boolean clearShot(Vec3 from, Vec3 to) {
        HitResult hit = LoadedClip.clip(unit.m_9236_(),
                new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, unit));
        // A block hit close to the aim point (compared against 4.0) still allows the shot, so
        // cover right at the target does not stop fire.
        if (hit.m_6662_() != HitResult.Type.MISS && hit.m_82450_().m_82557_(to) > 4.0) return false;
        return !VehicleTargeting.alliedInLineOfFire(unit, hull, from, to);
    }
}
