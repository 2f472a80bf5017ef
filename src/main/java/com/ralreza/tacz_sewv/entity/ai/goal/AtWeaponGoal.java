package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.ShootParameters;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import com.ralreza.tacz_sewv.config.EasyMode;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;
import com.ralreza.tacz_sewv.entity.ai.support.FormationSubjects;
import com.ralreza.tacz_sewv.entity.ai.support.SmallArmsSupport;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * An unmounted unit holding an anti-armour launcher engages a target riding a hull: it stands,
 * lays the launcher on the hull's centre and fires once the line is clear of friends, then waits
 * out a crew-served reload. SBW launchers are fired (and reloaded) by the unit itself; TaCZ
 * launchers go through the gun operator.
 */
public class AtWeaponGoal extends Goal {
    /** Farthest hull (blocks) the unit engages. */
    private static final double MAX_RANGE = 64.0;
    /** Ticks between two launches (before easy-mode scaling). */
    private static final int RELOAD_TICKS = 60;

    private final AbstractUnit unit;
    private long nextShot;

    public AtWeaponGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return target() != null;
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    /** The live hull target in range and sight, or null. */
    @Nullable
    private LivingEntity target() {
        if (unit.m_9236_().m_5776_() || unit.m_20202_() != null || !SmallArmsSupport.holdsAntiArmor(unit)) return null;
        LivingEntity t = DriveVehicleGoal.liveTarget(unit);
        if (t == null || VehicleWeapons.classifyTarget(t) != VehicleWeapons.TargetCategory.VEHICLE) return null;
        if (unit.m_20280_(t) > MAX_RANGE * MAX_RANGE || !unit.m_21574_().m_148306_(t)) return null;
        return VehicleTargeting.isValidHostileTarget(unit, t) ? t : null;
    }

    @Override
    public void m_8037_() {
        LivingEntity t = target();
        if (t == null) return;
        unit.m_21573_().m_26573_();
        Entity hull = t.m_20202_() != null ? t.m_20202_() : t;
        Vec3 eye = unit.m_146892_();
        Vec3 aim = hull.m_20191_().m_82399_();
        Vec3 d = aim.m_82546_(eye);
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90.0F;
        float pitch = (float) -(Mth.m_14136_(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * 57.2957763671875);
        unit.m_146922_(yaw);
        unit.f_20883_ = yaw;
        unit.f_20885_ = yaw;
        unit.m_146926_(pitch);
        long now = unit.m_9236_().m_46467_();
        if (now < nextShot || unit instanceof PmcUnitEntity pmc && FormationSubjects.ceaseFire(pmc)) return;
        if (VehicleTargeting.alliedInLineOfFire(unit, unit, eye, aim)
                || VehicleTargeting.friendlyNearPoint(unit, aim, SewvConfig.FRIENDLY_FIRE_VEHICLE_RADIUS.get())) return;
        if (fire(eye, d.m_82541_(), hull, yaw, pitch)) {
            nextShot = now + EasyMode.crewServedTicks(unit, RELOAD_TICKS);
        }
    }

    private boolean fire(Vec3 eye, Vec3 dir, Entity hull, float yaw, float pitch) {
        ItemStack hand = unit.m_21205_();
        GunData sbw = SmallArmsSupport.usableGun(hand);
        if (sbw != null) {
            // The crew reloads its own launcher during the wait between shots.
            return ((GunItem) hand.m_41720_()).shootBullet(
                    new ShootParameters(unit, unit.m_9236_(), eye, dir, sbw, hull.m_20148_()));
        }
        IGunOperator op = IGunOperator.fromLivingEntity(unit);
        ShootResult r = op.shoot(() -> pitch, () -> yaw);
        switch (r) {
            case NEED_BOLT -> op.bolt();
            case NO_AMMO -> op.reload();
            case NOT_DRAW -> op.draw(unit::m_21205_);
            default -> { }
        }
        return r == ShootResult.SUCCESS;
    }
}
