/*
 * Everything happens inside the start test, which always returns false. The test first drops units
 * that are not PMCs, are downed, are busy, are under a standing order or already hold a mortar
 * claim. It then counts down a cooldown, and only when that runs out does it scan and claim a
 * mortar through MortarSupport. The cooldown is rebuilt from an interval that doubles after each
 * empty scan.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.MortarEntity;
import com.ralreza.tacz_sewv.compat.TripodCompat;
import com.ralreza.tacz_sewv.crew.VehicleAccessLive;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.support.InfantryOrders;
import com.ralreza.tacz_sewv.entity.ai.support.MortarSupport;
import com.ralreza.tacz_sewv.entity.ai.support.PmcDownedSupport;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * An idle PMC (no target, task or standing order) claims the nearest uncrewed mortar it may use
 * within {@link #SCAN_RADIUS}; the claim sends it to man the piece. The scan backs off while
 * nothing is found. The goal itself never runs.
 */
public class SeekAbandonedMortarGoal extends Goal {
    private static final double SCAN_RADIUS = 16.0;
    private static final int SCAN_INTERVAL = 40;
    private static final int MAX_SCAN_INTERVAL = 200;

    private final AbstractUnit unit;
    private int scanCooldown;
    private int scanInterval = SCAN_INTERVAL;

    public SeekAbandonedMortarGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_() || !(unit instanceof PmcUnitEntity pmc) || PmcDownedSupport.isDowned(pmc)) return false;
        if (!InfantryOrders.free(pmc) || VehicleTargeting.underStandingOrder(pmc) || MortarSupport.hasMortarClaim(pmc)) return false;
        // The cooldown counts down only on ticks that pass the checks above. Because it is
        // decremented after the test, a cooldown of 1 still skips once, falls to 0, and the scan
        // runs on the next eligible tick.
        if (scanCooldown-- > 0) return false;
        // Only live, unwrecked pieces with no crew that the PMC may mount and no tripod blocks are
        // kept. The nearest is picked by squared distance.
        MortarEntity mortar = unit.m_9236_().m_6443_(MortarEntity.class, unit.m_20191_().m_82400_(SCAN_RADIUS),
                m -> m.m_6084_() && !m.isWreck() && MortarSupport.crewOf(m, null) == null
                        && !VehicleAccessLive.deniesMount(pmc, m) && !TripodCompat.blocksClaim(pmc, m.m_20182_()))
                .stream().min(Comparator.comparingDouble(unit::m_20280_)).orElse(null);
        // Empty scans wait 40, 80, 160, 200, then 200 ticks; a find resets the wait to 40.
        scanInterval = mortar == null ? Math.min(MAX_SCAN_INTERVAL, scanInterval * 2) : SCAN_INTERVAL;
        // The cooldown is set after a find as well. While the claim is held, the check above stops
        // further scans anyway.
        scanCooldown = scanInterval;
        if (mortar != null) MortarSupport.claim(pmc, mortar);
        return false;
    }
}
