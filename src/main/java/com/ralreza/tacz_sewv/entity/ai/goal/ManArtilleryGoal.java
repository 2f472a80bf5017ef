/*
 * Each tick the selector may start this goal only on the server, for a unit riding an artillery
 * hull from its turret controller seat while ArtillerySupport reports the gun laying. The hull
 * found there is kept and rechecked every tick to keep running. Each tick the chunk ticket follows
 * the hull and the unit looks along the lay. A shot then waits in turn for the reload time, any
 * PMC cease-fire, the bore bearing on the lay and the hull's own canShoot. Stopping releases the
 * ticket. nextShot is not reset, so a reload carries over into the next run.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.base.ArtilleryEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.EasyMode;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.support.ArtillerySupport;
import com.ralreza.tacz_sewv.entity.ai.support.FormationSubjects;
import com.ralreza.tacz_sewv.util.ChunkTicket;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Crews an SBW field gun from its turret controller's seat. The gun is laid by
 * {@link ArtillerySupport} (through the gun's shoot-vector hook); this goal looks along the lay
 * and fires once the gun bears within {@link #LAID_DEG}, every crew-served reload.
 */
public class ManArtilleryGoal extends Goal {
    private static final double LAID_DEG = 2.0;
    /**
     * Base reload, scaled by EasyMode.crewServedTicks before it is added to the game time.
     */
    private static final int RELOAD_TICKS = 100;

    private final AbstractUnit unit;
    private ArtilleryEntity hull;
    /** Keeps the gun's chunk loaded while it is crewed. */
    private final ChunkTicket ticket = new ChunkTicket(ChunkTicket.Kind.ARTILLERY);
    /**
     * World game time of the next allowed shot. Its default of 0 lets the first shot go at once.
     */
    private long nextShot;

    public ManArtilleryGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_() || !(unit.m_20202_() instanceof ArtilleryEntity v)) return false;
        if (!controls(v) || !ArtillerySupport.isLaying(v)) return false;
        hull = v;
        return true;
    }

    private boolean controls(VehicleEntity v) {
        // The seat check compares by identity, so only the entity in the turret controller's seat
        // crews the gun.
        return v instanceof ArtilleryEntity a && HullFacts.isArtilleryHull(a) && v.getNthEntity(v.getTurretControllerIndex()) == unit;
    }

    @Override
    public boolean m_8045_() {
        return hull != null && unit.m_20202_() == hull && controls(hull) && ArtillerySupport.isLaying(hull);
    }

    @Override
    public boolean m_183429_() {
        // Laying and firing are checked every tick, not every other one.
        return true;
    }

    @Override
    public void m_8041_() {
        if (hull != null) ticket.release(hull);
        hull = null;
    }

    @Override
    public void m_8037_() {
        ticket.follow(hull);
        Vec3 lay = ArtillerySupport.layVector(hull, unit).m_82541_();
        // The look control takes a point, so the lay direction is turned into a point 16 blocks
        // ahead of the eyes.
        Vec3 eye = unit.m_146892_().m_82549_(lay.m_82490_(16.0));
        unit.m_21563_().m_24946_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
        long now = unit.m_9236_().m_46467_();
        // The look is set before this gate, so a gun that is reloading or held still tracks the
        // lay.
        if (now < nextShot || unit instanceof PmcUnitEntity pmc && FormationSubjects.ceaseFire(pmc)) return;
        Vec3 bore = new Vec3(hull.getShootVec()).m_82541_();
        // The dot product is clamped so rounding past ±1 cannot make acos return NaN. A dot of
        // 0.9994 gives about 1.99° and fires; 0.999 gives about 2.56° and holds.
        if (Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, bore.m_82526_(lay))))) > LAID_DEG) return;
        if (!hull.canShoot(unit)) return;
        hull.vehicleShoot(unit, null, null);
        // For example, at game time 1000 with 100 scaled ticks, the next shot is allowed at 1100.
        nextShot = now + EasyMode.crewServedTicks(unit, RELOAD_TICKS);
    }
}
