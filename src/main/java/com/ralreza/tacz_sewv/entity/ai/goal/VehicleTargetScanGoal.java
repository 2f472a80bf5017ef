package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.EasyMode;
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
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Target acquisition for a unit crewing an SBW hull: every
 * {@code VEHICLE_TARGET_SCAN_INTERVAL_TICKS} it ranks the valid hostiles within the scan cylinder
 * by {@link TargetStack} and hands the first one the unit can see to {@code m_6710_}. Idle while
 * the unit has a live target or its orders forbid automatic targets.
 */
public class VehicleTargetScanGoal extends Goal {
    private final AbstractUnit unit;
    private int cooldown;
    @Nullable private LivingEntity pending;

    public VehicleTargetScanGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    /** Someone who fights: a soldier, a monster, a player in survival, or anyone riding a hull. */
    public static boolean isCombatant(LivingEntity e) {
        if (!e.m_6084_()) return false;
        if (e instanceof Player p) return !p.m_7500_() && !p.m_5833_();
        return e instanceof AbstractUnit || e instanceof Enemy || e.m_20202_() instanceof VehicleEntity;
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_() || !(unit.m_20202_() instanceof VehicleEntity)) return false;
        LivingEntity t = unit.m_5448_();
        if (t != null && t.m_6084_()) return false;
        if (!VehicleTargeting.ordersAllowAutoTargets(unit)) return false;
        // The first eligible check scans at once; an empty scan still waits a full interval.
        if (cooldown-- > 0) return false;
        cooldown = SewvConfig.VEHICLE_TARGET_SCAN_INTERVAL_TICKS.get();
        pending = nearestHostile();
        return pending != null;
    }

    @Override
    public boolean m_8045_() { return false; }

    @Override
    public void m_8056_() {
        unit.m_6710_(pending);
        pending = null;
    }

    @Nullable
    private LivingEntity nearestHostile() {
        double r = EasyMode.scanRadius(unit, SewvConfig.VEHICLE_TARGET_SCAN_RADIUS.get());
        double dy = SewvConfig.VEHICLE_TARGET_SCAN_HEIGHT.get();
        double r2 = r * r;
        List<LivingEntity> found = new ArrayList<>();
        for (LivingEntity e : unit.m_9236_().m_6443_(LivingEntity.class, unit.m_20191_().m_82377_(r, dy, r),
                e -> e != unit && e.m_6084_() && VehicleTargeting.isValidHostileTarget(unit, e))) {
            double dx = e.m_20185_() - unit.m_20185_(), dz = e.m_20189_() - unit.m_20189_();
            if (dx * dx + dz * dz <= r2) found.add(e);
        }
        for (TargetRanker.Candidate<LivingEntity> pick : TargetStack.rank(unit, found,
                e -> Math.hypot(e.m_20185_() - unit.m_20185_(), e.m_20189_() - unit.m_20189_()))) {
            if (unit.m_21574_().m_148306_(pick.ref)) return pick.ref;
        }
        return null;
    }
}
