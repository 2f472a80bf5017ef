package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.entity.vehicle.MortarEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IMortarCrew;
import com.ralreza.tacz_sewv.config.EasyMode;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.support.BallisticArc;
import com.ralreza.tacz_sewv.entity.ai.support.FormationSubjects;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;
import com.ralreza.tacz_sewv.util.ChunkTicket;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Crews a mortar the unit sits on: the shell's arc to the unit's target (else the target its
 * crew order names) is solved at the weapon's muzzle velocity, the piece is turned onto it and a
 * round goes out every crew-served reload, held while a friend stands near the impact point.
 * Subclasses crew other indirect-fire pieces the same way with their own elevation limits.
 */
public class ManMortarGoal extends Goal {
    /** Shell gravity, blocks per tick squared. */
    private static final double GRAVITY = 0.05;

    protected final AbstractUnit unit;
    private final double minElev, maxElev;
    private final int reloadTicks;
    protected VehicleEntity hull;
    private int seat;
    private long nextShot;
    /** Keep the crew's and the piece's chunks loaded while it fires (a hull's mortar has no crew ticket). */
    @Nullable private final ChunkTicket crewTicket;
    private final ChunkTicket pieceTicket;

    public ManMortarGoal(AbstractUnit unit) {
        this(unit, 45.0, 85.0, 40, ChunkTicket.Kind.MORTAR_CREW, ChunkTicket.Kind.MORTAR_TUBE);
    }

    /** A crew goal firing between {@code minElev} and {@code maxElev} degrees every {@code reloadTicks}, with its ticket kinds. */
    protected ManMortarGoal(AbstractUnit unit, double minElev, double maxElev, int reloadTicks,
            @Nullable ChunkTicket.Kind crewKind, ChunkTicket.Kind pieceKind) {
        this.unit = unit;
        this.minElev = minElev;
        this.maxElev = maxElev;
        this.reloadTicks = reloadTicks;
        this.crewTicket = crewKind == null ? null : new ChunkTicket(crewKind);
        this.pieceTicket = new ChunkTicket(pieceKind);
        this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
    }

    /** Whether this goal works the weapon of {@code seat} on {@code v}. */
    protected boolean crews(VehicleEntity v, int seat) {
        return v instanceof MortarEntity;
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_() || !(unit.m_20202_() instanceof VehicleEntity v) || v.isWreck()) return false;
        int s = v.getSeatIndex(unit);
        if (s < 0 || !crews(v, s) || target() == null) return false;
        hull = v;
        seat = s;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return hull != null && unit.m_20202_() == hull && !hull.isWreck() && hull.getSeatIndex(unit) == seat
                && target() != null;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8041_() {
        if (crewTicket != null) crewTicket.release(unit);
        if (hull != null) pieceTicket.release(hull);
        hull = null;
    }

    /** The unit's live target, else the live target of its crew order. */
    @Nullable
    protected Entity target() {
        Entity t = DriveVehicleGoal.liveTarget(unit);
        if (t == null && unit instanceof IMortarCrew crew && crew.sewv$getMortarTargetId() != -1) {
            t = unit.m_9236_().m_6815_(crew.sewv$getMortarTargetId());
        }
        return t != null && t.m_6084_() ? t : null;
    }

    @Override
    public void m_8037_() {
        if (crewTicket != null) crewTicket.follow(unit);
        pieceTicket.follow(hull);
        Entity t = target();
        if (t == null) return;
        Vec3 from = hull.getShootPos(unit, 1.0F);
        Vec3 to = t.m_20182_();
        GunData gun = hull.getGunData(seat);
        double v = gun == null ? 0 : gun.getDefault().velocity;
        Vec3 d = to.m_82546_(from);
        BallisticArc.Aim aim = v <= 0 ? null : BallisticArc.solve(d.f_82479_, d.f_82480_, d.f_82481_, v, GRAVITY, minElev, maxElev);
        // The piece faces the target even out of reach.
        Vec3 dir = aim == null ? new Vec3(d.f_82479_, 0, d.f_82481_).m_82541_() : new Vec3(aim.x(), aim.y(), aim.z());
        turn(dir);
        long now = unit.m_9236_().m_46467_();
        if (aim == null || now < nextShot || !hull.canShoot(unit)) return;
        if (unit instanceof PmcUnitEntity pmc && FormationSubjects.ceaseFire(pmc)) return;
        double splash = Math.max(SewvConfig.FRIENDLY_FIRE_VEHICLE_RADIUS.get(), gun.getDefault().getExplosionRadius());
        if (VehicleTargeting.friendlyNearPoint(unit, to, splash)) return;
        hull.vehicleShoot(unit, null, from.m_82549_(dir));
        nextShot = now + EasyMode.crewServedTicks(unit, (int) Math.round(reloadTicks
                * DoctrineKnobs.supportCooldownScale(Doctrine.forCrew(unit))));
    }

    /** Turns the piece (or the turret the unit controls) and the unit's look along {@code dir}. */
    private void turn(Vec3 dir) {
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
        if (hull.hasTurret() && seat == hull.getTurretControllerIndex()) hull.turretAutoAimFromVector(dir);
        // An emplaced piece is swung round by its crew; a hull's shell just leaves along the arc.
        else if (!HullFacts.isGroundMobileHull(hull) && !HullFacts.isShipHull(hull)) hull.m_146922_(yaw);
        Vec3 eye = unit.m_146892_().m_82549_(dir.m_82490_(16.0));
        unit.m_21563_().m_24946_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
    }
}
