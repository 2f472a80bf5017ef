package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.AshMissileSupport;
import com.ralreza.tacz_sewv.config.EasyMode;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * AI crew for SBW missile pods ridden as a hull: holds the hull still, aims at the
 * target, opens the pod, then launches through {@link AshMissileSupport} on a cooldown.
 */
public class ManMissileSystemGoal extends Goal {
    private static final int FIRE_COOLDOWN_TICKS = 100;

    private final AbstractUnit unit;
    private VehicleEntity hull;
    /**
     * World game time before which no launch happens. It starts at 0 and is not reset when the
     * goal stops, so a cooldown carries over into the next engagement.
     */
    private long nextShotTime;

    public ManMissileSystemGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_()) return false; // server-only
        if (!AshMissileSupport.shouldEngage(unit)) return false;
        if (unit.m_20202_() instanceof VehicleEntity v) { hull = v; return true; }
        return false;
    }

    @Override
    public boolean m_8045_() {
        // Ends once the unit dismounts or switches vehicle, the hull is wrecked, or engagement is
        // no longer allowed.
        return hull != null && unit.m_20202_() == hull && !hull.isWreck()
                && AshMissileSupport.shouldEngage(unit);
    }

    @Override
    public boolean m_183429_() { return true; }

    @Override
    public void m_8037_() {
        if (hull == null) return;
        AshMissileSupport.stopMovement(hull); // hold still, shoot from range
        Vec3 aim = AshMissileSupport.aimpoint(unit);
        if (aim == null) return;
        unit.m_21563_().m_24946_(aim.f_82479_, aim.f_82480_, aim.f_82481_);
        // Turn the hull to the unit's yaw so the pod faces the aim point.
        hull.m_146922_(unit.m_146908_());

        // Open the pod first, then wait until it is raised before firing.
        if (!AshMissileSupport.isPodToggled(hull)) { AshMissileSupport.arm(hull); return; }
        if (!AshMissileSupport.isPodRaised(hull)) return; // still opening

        long now = unit.m_9236_().m_46467_();
        if (now < nextShotTime) return;
        // The cooldown starts only on a successful launch, so a failed launch is retried next
        // tick.
        if (AshMissileSupport.fire(hull, aim)) {
            nextShotTime = now + EasyMode.crewServedTicks(unit, (int) Math.round(FIRE_COOLDOWN_TICKS
                    * DoctrineKnobs.supportCooldownScale(Doctrine.forCrew(unit))));
        }
    }

    @Override
    public void m_8041_() {
        // Only close and stop the hull if the unit still rides it.
        if (hull != null && unit.m_20202_() == hull) {
            AshMissileSupport.disarm(hull); // close the pod
            AshMissileSupport.stopMovement(hull);
        }
        hull = null;
    }
}
