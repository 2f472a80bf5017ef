package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;
import com.ralreza.tacz_sewv.entity.ai.core.gunnery.Round;
import com.ralreza.tacz_sewv.entity.ai.core.gunnery.SeatWeaponPicker;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * An SBW crewman with nothing to shoot: its seat is loaded with the doctrine's standby round
 * ({@link SeatWeaponPicker#idleRound}) and it watches the ground ahead of the hull, turning its
 * look (and the turret it controls) to a new bearing within {@link #WATCH_ARC_DEG} now and then.
 */
public class IdleCrewGoal extends Goal {
    /** Half-arc, in degrees off the hull's heading, the crew watches. */
    private static final double WATCH_ARC_DEG = 90.0;
    /** Ticks between standby checks and between new watch bearings (at least). */
    private static final int BEAT_TICKS = 40;

    private final AbstractUnit unit;
    private VehicleEntity hull;
    private int seat;
    private int beat;
    private Vec3 watch;

    public IdleCrewGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_() || unit.m_5448_() != null) return false;
        if (!(unit.m_20202_() instanceof VehicleEntity v) || v.isWreck() || v.getSeatIndex(unit) < 0) return false;
        hull = v;
        seat = v.getSeatIndex(unit);
        return true;
    }

    @Override
    public boolean m_8045_() {
        return unit.m_5448_() == null && unit.m_20202_() == hull && !hull.isWreck() && hull.getSeatIndex(unit) == seat;
    }

    @Override
    public void m_8056_() {
        beat = 0;
        watch = null;
    }

    @Override
    public void m_8037_() {
        if (beat-- <= 0) {
            beat = BEAT_TICKS + unit.m_217043_().m_188503_(BEAT_TICKS);
            standby();
            double yaw = Math.toRadians(hull.m_146908_()
                    + (unit.m_217043_().m_188500_() * 2.0 - 1.0) * WATCH_ARC_DEG);
            watch = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        }
        if (hull.hasTurret() && seat == hull.getTurretControllerIndex()) hull.turretAutoAimFromVector(watch);
        Vec3 eye = unit.m_146892_().m_82549_(watch.m_82490_(16.0));
        unit.m_21563_().m_24946_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
    }

    /** Loads the standby round, when the doctrine wants one. */
    private void standby() {
        Round r = SeatWeaponPicker.idleRound(hull, seat, unit);
        if (r == null) return;
        hull.setWeaponIndex(seat, r.slot());
        GunData gun = VehicleWeapons.gunData(hull, seat, r.slot());
        if (gun != null) gun.selectedAmmoType.set(r.consumerIndex());
    }

    @Override
    public void m_8041_() {
        hull = null;
    }
}
