package com.ralreza.tacz_sewv.compat.lv;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.targeting.TargetRanker;
import com.ralreza.tacz_sewv.entity.ai.targeting.TargetStack;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Target acquisition for a crewed Limitless Vehicles unit: at a configured interval it looks for the nearest
 * valid hostile around the crew and hands it to {@code m_6710_}.
 *
 * <p>It stays idle while the unit has a live order target or its orders forbid automatic targets. Candidates
 * are filtered by {@link VehicleTargeting#isValidHostileTarget} and a horizontal radius, ranked by
 * {@link TargetStack} with horizontal distance, and the first one the unit can see is picked.
 */
final class LvTargetScanGoal extends Goal {
    private final AbstractUnit unit;
    private int cooldown;
    private LivingEntity pending;

    LvTargetScanGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        // Every early return here comes before the countdown, so the cooldown only runs down on
        // ticks where a scan could happen.
        if (unit.m_9236_().m_5776_() || !LvCompat.isLvCrew(unit) || !LvCompat.aiEnabled()) return false;
        // Yield while the unit already has a live order target.
        if (LvOrders.liveTarget(unit) != null) return false;
        if (!VehicleTargeting.ordersAllowAutoTargets(unit)) return false;
        // The countdown is a post-decrement. An interval of 20 rejects the next 20 checks, so
        // scans happen on every 21st eligible check. The first eligible check scans at once,
        // because cooldown starts at 0.
        if (cooldown-- > 0) return false;
        cooldown = SewvConfig.VEHICLE_TARGET_SCAN_INTERVAL_TICKS.get();
        pending = nearestHostile();
        // The cooldown is reset even when nothing is found, so an empty scan waits a full
        // interval.
        return pending != null;
    }

    @Override
    public boolean m_8045_() { return false; }

    @Override
    public void m_8056_() {
        unit.m_6710_(pending);
        // pending is cleared so the goal holds no reference to the target after handing it over.
        pending = null;
    }

    @Nullable
    private LivingEntity nearestHostile() {
        double r = SewvConfig.VEHICLE_TARGET_SCAN_RADIUS.get();
        double dy = SewvConfig.VEHICLE_TARGET_SCAN_HEIGHT.get();
        AABB box = unit.m_20191_().m_82377_(r, dy, r);
        // Comparing squared distances avoids a square root for each entity.
        double r2 = r * r;
        List<LivingEntity> found = new ArrayList<>();
        for (LivingEntity e : unit.m_9236_().m_6443_(LivingEntity.class, box,
                e -> e != unit && e.m_6084_() && VehicleTargeting.isValidHostileTarget(unit, e))) {
            // Cylinder cull: the box's corners reach past the radius, so filter by horizontal distance.
            double dx = e.m_20185_() - unit.m_20185_();
            double dz = e.m_20189_() - unit.m_20189_();
            if (dx * dx + dz * dz <= r2) found.add(e);
        }
        // Take the best-ranked candidate the unit can see.
        for (TargetRanker.Candidate<LivingEntity> pick : TargetStack.rank(unit, found,
                e -> Math.hypot(e.m_20185_() - unit.m_20185_(), e.m_20189_() - unit.m_20189_()))) {
            // Candidates are tried in rank order and the first visible one wins. If none is
            // visible the result is null, even when hostiles are in range.
            if (unit.m_21574_().m_148306_(pick.ref)) return pick.ref;
        }
        return null;
    }
}
