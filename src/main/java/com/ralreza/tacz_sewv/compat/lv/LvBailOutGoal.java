package com.ralreza.tacz_sewv.compat.lv;

import com.ralreza.tacz_sewv.bridge.IVehicleBoarder;
import com.ralreza.tacz_sewv.entity.ai.support.BailOutSupport;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;

/**
 * Makes a unit riding an LV hull bail out once the hull is written off: it is issued a parachute, dismounts
 * and has its board order cleared. Flagged {@code EnumSet.noneOf} so it coexists with every LV crew goal.
 */
final class LvBailOutGoal extends Goal {

    private final AbstractUnit unit;

    LvBailOutGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        // With LV AI off, the goal never starts.
        if (unit.m_9236_().m_5776_() || !LvCompat.aiEnabled()) {
            return false;
        }
        // Riding an LV hull that is not yet destroyed but already written off.
        return unit.m_20202_() instanceof AbstractVehicle v
                && !v.isDestroyed()
                && LvHulls.writtenOff(v, (float) DoctrineKnobs.bailHealth(Doctrine.forCrew(unit))); // 0.15 when neutral
    }

    /** A one-shot transition: exit immediately, never hold the goal running. */
    @Override
    public boolean m_8045_() {
        // Returning false stops the goal after it starts, so the start work runs once each time
        // the goal is picked.
        return false;
    }

    @Override
    public void m_8056_() {
        BailOutSupport.issueParachute(unit);
        unit.m_8127_();
        // The exit frees the rider of its board order.
        if (unit instanceof IVehicleBoarder boarder) {
            boarder.tacz_sewv$setBoarding(false);
            // -1 is the no-target value that LvBoardGoal tests for before boarding.
            boarder.tacz_sewv$setMountTargetId(-1);
        }
    }
}
