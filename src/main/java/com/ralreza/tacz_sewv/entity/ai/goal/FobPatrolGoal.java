package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.support.PmcDownedSupport;
import com.ralreza.tacz_sewv.fob.FobInstance;
import com.ralreza.tacz_sewv.fob.FobManager;
import com.ralreza.tacz_sewv.fob.FobSupport;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Walks a FOB-stamped PMC between random patrol points of its FOB (via
 * {@link FobSupport#randomPatrolPos}) while the FOB command is active and no scramble is running.
 *
 * <p>The patrol stands down while the unit is downed, riding, has a target or is under a standing
 * order. A new point is rolled each time the goal starts.
 */
public class FobPatrolGoal extends Goal {
    /**
     * This is a squared distance: arrival means within 2 blocks, because 2² = 4.
     */
    private static final double ARRIVE_SQ = 2.0 * 2.0;
    private static final int REPATH_INTERVAL = 20;

    private final PmcUnitEntity unit;
    private BlockPos destination;
    private int repathCooldown;

    public FobPatrolGoal(PmcUnitEntity unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_()) return false;
        if (PmcDownedSupport.isDowned(unit)) return false;
        if (unit.m_20159_()) return false;
        // Only a unit stamped to a FOB patrols.
        if (!FobSupport.isStamped(unit)) return false;
        // A unit with a target leaves the body to its combat goals.
        if (unit.m_5448_() != null) return false;
        if (VehicleTargeting.underStandingOrder(unit)) return false;
        if (!(unit.m_9236_() instanceof ServerLevel level)) return false;
        FobInstance fob = fob(level);
        if (fob == null || !fob.fobCommandActive || fob.scrambleActive) return false;
        // The seed is game time XOR entity id, so units that start in the same tick roll different
        // points, and every start rolls a new one.
        this.destination = FobSupport.randomPatrolPos(fob, level, level.m_46467_() ^ unit.m_19879_());
        // The goal doesn't start when the rolled point is already within arrival range.
        return destination != null && unit.m_20183_().m_123331_(destination) >= ARRIVE_SQ;
    }

    @Override
    public boolean m_8045_() {
        // Uses the same stand-down checks as the start check, minus the client and stamp tests.
        if (PmcDownedSupport.isDowned(unit)) return false;
        if (unit.m_20159_()) return false;
        if (unit.m_5448_() != null) return false;
        if (VehicleTargeting.underStandingOrder(unit)) return false;
        if (!(unit.m_9236_() instanceof ServerLevel level)) return false;
        FobInstance fob = fob(level);
        if (fob == null || !fob.fobCommandActive || fob.scrambleActive) return false;
        // Ends on arrival, so the next start rolls a fresh patrol point.
        return destination != null && unit.m_20183_().m_123331_(destination) >= ARRIVE_SQ;
    }

    @Nullable
    private FobInstance fob(ServerLevel level) {
        BlockPos cmd = FobSupport.stampPos(unit);
        // Returns null when the unit has no stamp position or no FOB is registered there.
        return cmd != null ? FobManager.get(level).getFob(cmd) : null;
    }

    @Override
    public void m_8056_() {
        this.repathCooldown = 0; // first path issues on the first tick
    }

    @Override
    public void m_8041_() {
        this.destination = null;
        unit.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (destination == null) return;
        if (--repathCooldown > 0) return;
        // Repaths every 20 ticks while patrolling.
        repathCooldown = REPATH_INTERVAL;
        // Adding 0.5 to x and z aims at the block centre.
        unit.m_21573_().m_26519_(destination.m_123341_() + 0.5, destination.m_123342_(),
                destination.m_123343_() + 0.5, 1.0);
    }
}
