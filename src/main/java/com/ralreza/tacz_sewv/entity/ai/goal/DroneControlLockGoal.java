/*
 * Runs only on the server while DroneControl reports the lock, and claims move, look and target
 * controls so goals needing them are blocked. With every-tick updates requested, each tick stops
 * navigation and pins the move target to the current position at zero speed. It also zeroes
 * forward input, sideways input and overall speed.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.entity.ai.support.DroneControl;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** Keeps a unit frozen in place while DroneControl has it locked. */
public final class DroneControlLockGoal extends Goal {
    private final AbstractUnit unit;

    public DroneControlLockGoal(AbstractUnit unit) {
        this.unit = unit;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        return !unit.m_9236_().m_5776_() && DroneControl.isLocked(unit);
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        unit.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        unit.m_21573_().m_26573_();
        unit.m_21566_().m_6849_(unit.m_20185_(), unit.m_20186_(), unit.m_20189_(), 0.0D);
        unit.m_21564_(0.0F);
        unit.m_21570_(0.0F);
        unit.m_7910_(0.0F);
        // Scaling by (0, 1, 0) cancels horizontal drift but keeps vertical velocity, so the unit
        // still falls.
        unit.m_20256_(unit.m_20184_().m_82542_(0.0D, 1.0D, 0.0D));
    }
}
