package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.support.PmcDownedSupport;
import com.ralreza.tacz_sewv.fob.FobResupplySupport;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Pulls a unit back to the FOB to resupply. When the unit (or its vehicle) is in range the top-up
 * runs in {@link FobResupplySupport#tickResupply}; otherwise a unit on foot paths to the
 * destination given by {@link FobResupplySupport#resupplyDestination}. Downed units are skipped.
 */
public class FobResupplyGoal extends Goal {

    private static final int REPATH_INTERVAL = 20;

    private final PmcUnitEntity unit;
    @Nullable private BlockPos destination;
    private int repathCooldown;

    public FobResupplyGoal(PmcUnitEntity unit) {
        this.unit = unit;
        // Only MOVE is claimed, so look and targeting goals keep running while the unit walks
        // back.
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_()) return false;
        if (PmcDownedSupport.isDowned(unit)) return false;
        var vehicle = unit.m_20202_() instanceof VehicleEntity v ? v : null;

        // Already within reach of the FOB — top up, no pathing needed.
        if (FobResupplySupport.shouldResupply(unit, vehicle)) return true;

        // Cached for the tick's pathing. It is only looked up once the unit is out of resupply
        // reach.
        destination = FobResupplySupport.resupplyDestination(unit, vehicle);
        // Pathing is on foot only. A unit in a vehicle or riding can start this goal only when it
        // is already in reach.
        return destination != null && vehicle == null && !unit.m_20159_();
    }

    @Override
    public boolean m_8045_() {
        if (unit.m_9236_().m_5776_()) return false;
        if (PmcDownedSupport.isDowned(unit)) return false;
        var vehicle = unit.m_20202_() instanceof VehicleEntity v ? v : null;
        if (FobResupplySupport.shouldResupply(unit, vehicle)) return true;   // topping up at the FOB
        if (vehicle != null || unit.m_20159_()) return false;                // only paths on foot
        // Looked up again on every check so a moved or vanished destination takes effect. A null
        // result ends the goal.
        destination = FobResupplySupport.resupplyDestination(unit, null);
        return destination != null;
    }

    @Override
    public void m_8056_() { repathCooldown = 0; }

    @Override
    public void m_8041_() {
        destination = null;
        unit.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        var vehicle = unit.m_20202_() instanceof VehicleEntity v ? v : null;

        if (FobResupplySupport.shouldResupply(unit, vehicle)) {
            // At the FOB — hold position and run the resupply tick.
            unit.m_21573_().m_26573_();
            FobResupplySupport.tickResupply(unit, vehicle);
            return;
        }

        if (destination == null) return;
        // Start zeroes the cooldown, so the first tick paths at once and then every 20 ticks after
        // that.
        if (--repathCooldown <= 0) {
            repathCooldown = REPATH_INTERVAL;
            // The +0.5 offsets aim at the block's centre instead of its corner.
            unit.m_21573_().m_26519_(destination.m_123341_() + 0.5, destination.m_123342_(), destination.m_123343_() + 0.5, 1.0D);
        }
    }
}
