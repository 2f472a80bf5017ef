package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IVehicleBoarder;
import com.ralreza.tacz_sewv.compat.TripodCompat;
import com.ralreza.tacz_sewv.crew.VehicleAccessLive;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.support.InfantryOrders;
import com.ralreza.tacz_sewv.entity.ai.support.PmcDownedSupport;
import com.ralreza.tacz_sewv.entity.ai.support.TowSupport;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * An idle unit (no target, task or standing order) recovers the nearest uncrewed TOW launcher it
 * may use within {@link #SCAN_RADIUS}: it is handed a boarding plan for it, and once seated
 * {@link ManTowGoal} reloads and {@link TurretGunnerGoal} fires the launcher. The scan backs off
 * while nothing is found; the goal itself never runs.
 */
public class SeekTowRecoveryGoal extends Goal {
    private static final double SCAN_RADIUS = 16.0;
    private static final int SCAN_INTERVAL = 40;
    private static final int MAX_SCAN_INTERVAL = 200;

    private final AbstractUnit unit;
    private int scanCooldown;
    private int scanInterval = SCAN_INTERVAL;

    public SeekTowRecoveryGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_() || PmcDownedSupport.isDowned(unit)) return false;
        if (!InfantryOrders.free(unit) || VehicleTargeting.underStandingOrder(unit)) return false;
        if (scanCooldown-- > 0) return false;
        VehicleEntity tow = unit.m_9236_().m_6443_(VehicleEntity.class, unit.m_20191_().m_82400_(SCAN_RADIUS),
                v -> v.m_6084_() && !v.isWreck() && TowSupport.isTow(v) && v.m_20197_().isEmpty() && pending(v) == 0
                        && !VehicleAccessLive.deniesMount(unit, v) && !TripodCompat.blocksClaim(unit, v.m_20182_()))
                .stream().min(Comparator.comparingDouble(unit::m_20280_)).orElse(null);
        scanInterval = tow == null ? Math.min(MAX_SCAN_INTERVAL, scanInterval * 2) : SCAN_INTERVAL;
        scanCooldown = scanInterval;
        if (tow != null) {
            IVehicleBoarder b = (IVehicleBoarder) unit;
            b.tacz_sewv$setMountTargetId(tow.m_19879_());
            b.tacz_sewv$setPassengerOnly(false);
            b.tacz_sewv$setBoarding(true);
        }
        return false;
    }

    /** Units already boarding the launcher. */
    private int pending(VehicleEntity v) {
        return unit.m_9236_().m_6443_(AbstractUnit.class, v.m_20191_().m_82400_(SCAN_RADIUS + 8.0),
                u -> u != unit && u instanceof IVehicleBoarder b && b.tacz_sewv$isBoarding()
                        && b.tacz_sewv$getMountTargetId() == v.m_19879_()).size();
    }
}
