package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.bridge.IEntrenched;
import com.ralreza.tacz_sewv.entity.ai.support.EntrenchSupport;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Runs the entrenchment tick for a unit flagged {@link IEntrenched}. The goal claims no flags, so
 * the fighting goals keep running alongside it and the unit still aims and fires.
 */
public class EntrenchGoal extends Goal {
    private final AbstractUnit unit;

    public EntrenchGoal(AbstractUnit unit) {
        this.unit = unit;
        // No flags claimed: other goals are not blocked by this one.
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        // Runs only on the server, and only for a unit that implements IEntrenched and is flagged
        // as entrenched. The continue check reuses this test, so clearing the flag stops the goal.
        return !unit.m_9236_().m_5776_() && unit instanceof IEntrenched e && e.sewv$isEntrenched();
    }

    @Override
    public boolean m_8045_() {
        return this.m_8036_();
    }

    @Override
    public void m_8037_() {
        EntrenchSupport.tick(unit);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }
}
