package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.entity.vehicle.base.ArtilleryEntity;
import com.ralreza.tacz_sewv.bridge.IMortarCrew;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * AI laying of field guns: the crew's target is solved as a ballistic arc at the gun's muzzle
 * velocity; a target too close for any full-charge arc inside the gun's elevation limits is
 * fired at a reduced charge instead.
 */
public final class ArtillerySupport {
    /** Shell gravity, blocks per tick squared. */
    static final double GRAVITY = 0.05;
    /** Elevation the reduced-charge solve prefers. */
    static final double REDUCED_ELEV = 45.0;

    private ArtillerySupport() {}

    /** The direction the gun is laid along for its unit controller; the stock view vector when
     *  the gunner has nothing to lay on. */
    public static Vec3 layVector(ArtilleryEntity hull, AbstractUnit gunner) {
        Lay lay = lay(hull, gunner);
        return lay == null ? gunner.m_20252_(1.0F) : lay.dir;
    }

    /** Whether the gun's controller is a unit laying it on a target. */
    public static boolean isLaying(ArtilleryEntity hull) {
        return !hull.m_9236_().m_5776_() && hull.getNthEntity(hull.getTurretControllerIndex()) instanceof AbstractUnit u
                && lay(hull, u) != null;
    }

    /** The reduced muzzle velocity for the current lay, or null to fire at full charge. */
    @Nullable
    public static Float chargeFor(ArtilleryEntity hull) {
        if (!(hull.getNthEntity(hull.getTurretControllerIndex()) instanceof AbstractUnit u)) return null;
        Lay lay = lay(hull, u);
        return lay == null || Double.isNaN(lay.velocity) ? null : (float) lay.velocity;
    }

    /** A lay: unit direction, and the reduced velocity (NaN at full charge). */
    private record Lay(Vec3 dir, double velocity) {}

    @Nullable
    private static Lay lay(ArtilleryEntity hull, AbstractUnit gunner) {
        Entity target = targetOf(gunner);
        if (target == null) return null;
        Vec3 from = hull.getShootPos(gunner, 1.0F);
        Vec3 to = target.m_20182_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        GunData gun = hull.getGunData(Math.max(0, hull.getSeatIndex(gunner)));
        double v = gun == null ? 4.0 : gun.getDefault().velocity;
        double minElev = hull.computed().getTurretMinPitch(), maxElev = hull.getTurretMaxPitch();
        BallisticArc.Aim aim = BallisticArc.solve(dx, dy, dz, v, GRAVITY, minElev, maxElev);
        if (aim != null) return new Lay(new Vec3(aim.x(), aim.y(), aim.z()), Double.NaN);
        ReducedCharge.Charge c = ReducedCharge.solve(dx, dy, dz, GRAVITY, REDUCED_ELEV, minElev, maxElev, v);
        if (c != null) return new Lay(new Vec3(c.x(), c.y(), c.z()), c.velocity());
        // Out of reach: lay at the closest permitted elevation toward the target.
        double e = Math.toRadians(BallisticArc.fallbackElevDeg(dx, dy, dz, v, GRAVITY, minElev, maxElev));
        double dh = Math.sqrt(dx * dx + dz * dz);
        if (dh < 1.0e-6) return null;
        return new Lay(new Vec3(dx / dh * Math.cos(e), Math.sin(e), dz / dh * Math.cos(e)), Double.NaN);
    }

    /** The gunner's live target, else the live target its crew order names. */
    @Nullable
    private static Entity targetOf(AbstractUnit gunner) {
        if (gunner.m_5448_() != null && gunner.m_5448_().m_6084_()) return gunner.m_5448_();
        if (gunner instanceof IMortarCrew crew && crew.sewv$getMortarTargetId() != -1) {
            Entity e = gunner.m_9236_().m_6815_(crew.sewv$getMortarTargetId());
            if (e != null && e.m_6084_()) return e;
        }
        return null;
    }
}
