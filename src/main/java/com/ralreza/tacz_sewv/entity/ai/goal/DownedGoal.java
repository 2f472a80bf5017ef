/*
 * Holds a downed unit still until its downed deadline passes, then kills it. It runs while the
 * IPmcDowned bridge reports the unit downed. On start it stops navigation and clears orders
 * through OrderStandDown. On tick it drops the target, halts movement and re-marks the downed flag
 * as synced.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.bridge.IPmcDowned;
import com.ralreza.tacz_sewv.entity.ai.support.OrderStandDown;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

public class DownedGoal extends Goal {
    private final PmcUnitEntity unit;

    public DownedGoal(PmcUnitEntity unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        return unit instanceof IPmcDowned downed && downed.sewv$isDowned();
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        unit.m_21573_().m_26573_();
        if (unit instanceof IPmcDowned) {
            OrderStandDown.clearAll(unit, "DownedGoal.start");
        } else {
            unit.m_6710_(null);
        }
    }

    @Override
    public void m_8037_() {
        unit.m_6710_(null);
        unit.m_21573_().m_26573_();
        if (unit instanceof IPmcDowned downed) {
            downed.sewv$setDownedSynced(true);
            long now = unit.m_9236_().m_46467_();
            // The deadline is compared with absolute game time, so it counts in world ticks rather
            // than ticks spent downed.
            if (now >= downed.sewv$downedDeadline()) {
                unit.m_6074_();
            }
            return;
        }
    }
}
