/*
 * Walks a unit along its pathway leg by leg while it is not riding and has no territory post.
 * Continuing uses the same test, so mounting, gaining a post or losing the pathway ends the goal
 * and halts navigation.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.bridge.IPathwayInfantry;
import com.ralreza.tacz_sewv.bridge.ITerritoryPost;
import com.ralreza.tacz_sewv.entity.ai.support.PathwaySupport;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * 沿途径移动；骑乘中或有领土哨点时不执行。
 */
public class PathwayGoal extends Goal {

    private final PmcUnitEntity unit;

    public PathwayGoal(PmcUnitEntity unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    /**
     * Ticking every tick re-issues the move toward the current leg on each tick.
     */
    @Override
    public boolean m_183429_() { return true; }

    @Override
    public boolean m_8036_() {
        return !unit.m_20159_() && ((IPathwayInfantry)unit).sewv$hasPathway()
                && !((ITerritoryPost)unit).sewv$hasTerritoryPost();
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8041_() {
        unit.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // Clearing the pathway here makes the next continue check fail, ending the goal.
        if (PathwaySupport.shouldAbandonPassivePath(unit)) {
            ((IPathwayInfantry)unit).sewv$clearPathway();
            unit.m_21573_().m_26573_();
            return;
        }

        BlockPos leg = PathwaySupport.currentLeg(unit);
        // With no current leg the unit stands still, but the goal stays active while the pathway
        // exists.
        if (leg == null) {
            unit.m_21573_().m_26573_();
            return;
        }
        // 走向当前路段方块中心。
        unit.m_21573_().m_26519_(leg.m_123341_() + 0.5, leg.m_123342_(), leg.m_123343_() + 0.5, 1.0D);
    }
}
