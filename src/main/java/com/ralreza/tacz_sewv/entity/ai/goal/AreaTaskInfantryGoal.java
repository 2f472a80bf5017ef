package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.bridge.ITerritoryPost;
import com.ralreza.tacz_sewv.bridge.IVehiclePatrol;
import com.ralreza.tacz_sewv.entity.ai.support.PatrolSupport;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Infantry patrol area task: while a unit on foot has a patrol origin and no
 * territory post, it walks to its current patrol waypoint from
 * {@link PatrolSupport#currentWaypoint}.
 */
public class AreaTaskInfantryGoal extends Goal {

    private static final int REPATH_TICKS = 20;

    private final PmcUnitEntity unit;
    private int repath;

    public AreaTaskInfantryGoal(PmcUnitEntity unit) {
        this.unit = unit;
        // MOVE keeps this goal from running alongside other movement goals.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override public boolean m_8036_() {
        if (unit.m_20159_()) return false;
        IVehiclePatrol brain = (IVehiclePatrol) unit;
        if (brain.sewv$getPatrolOrigin() == null) return false;         // no patrol assigned
        ITerritoryPost post = (ITerritoryPost) unit;
        return !post.sewv$hasTerritoryPost();                           // a posted unit does not patrol
    }

    /**
     * The same test as start, so the goal stops once the patrol origin is cleared or a post is
     * assigned.
     */
    @Override public boolean m_8045_() { return m_8036_(); }

    /**
     * Zero makes the first tick path at once.
     */
    @Override public void m_8056_() { repath = 0; }

    @Override public void m_8041_() { this.unit.m_21573_().m_26573_(); }

    @Override public void m_8037_() {
        BlockPos wp = PatrolSupport.currentWaypoint(this.unit, null);
        // With no waypoint, nothing is pathed and the counter is left unchanged.
        if (wp == null) return;
        // Re-path when navigation is done, otherwise every REPATH_TICKS ticks.
        if (--repath > 0 && !this.unit.m_21573_().m_26571_()) return;
        repath = REPATH_TICKS;
        // The target is the block's horizontal centre; Y is not offset.
        this.unit.m_21573_().m_26519_(wp.m_123341_() + 0.5, wp.m_123342_(), wp.m_123343_() + 0.5, 1.0);
    }
}
