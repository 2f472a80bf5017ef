/*
 * Drives a unit holding a move-to-position order toward that point, or toward its own formation
 * slot around it when it has a formation direction. The start and continue checks both reject
 * downed units, riders, units with a pathway, any other order, and a null or zero target. Each
 * check re-resolves the destination, so a moved target or slot is followed. Each tick releases the
 * movement lock, faces a live target or else the destination, and re-issues navigation every
 * REPATH_INTERVAL ticks. Stopping clears the destination and the path.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.bridge.IFormationMember;
import com.ralreza.tacz_sewv.bridge.IPathwayInfantry;
import com.ralreza.tacz_sewv.entity.ai.support.PmcDownedSupport;
import com.ralreza.tacz_sewv.entity.ai.support.VehicleFormation;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Orders: MOVE_TO_POSITION — walk to {@link PmcUnitEntity#getMoveToTarget()}.
 * 命令移动；释放移动锁并导航，直到 {@link #ARRIVE_SQ} 内停下。
 */
public class MoveToPositionGoal extends Goal {

    /**
     * Compared with squared distance, so the arrival radius is about 1.58 blocks (the square root
     * of 2.5).
     */
    private static final double ARRIVE_SQ = 2.5;
    private static final double SPEED = 1.2;

    /**
     * Start sets the cooldown to 0. The first tick then pre-decrements it to -1 and paths at once,
     * and later ticks path every eighth tick.
     */
    private static final int REPATH_INTERVAL = 8; // ticks

    private final PmcUnitEntity unit;
    private Vec3 destination;
    private int repathCooldown;

    public MoveToPositionGoal(PmcUnitEntity unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_()) return false;
        // 倒地不执行移动。
        if (PmcDownedSupport.isDowned(unit)) return false;
        if (unit.m_20159_()) return false;
        if (((IPathwayInfantry)unit).sewv$hasPathway()) return false;
        if (unit.getOrder() != OrderType.MOVE_TO_POSITION) return false;

        Vec3 dest = unit.getMoveToTarget();
        // The zero vector is treated the same as no target.
        if (dest == null || dest.equals(Vec3.f_82478_)) return false;

        Vec3 target = resolveTarget(dest);
        // A unit already inside the arrival radius does not start.
        if (unit.m_20238_(target) < ARRIVE_SQ) return false;

        this.destination = target;
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (PmcDownedSupport.isDowned(unit)) return false;
        if (((IPathwayInfantry)unit).sewv$hasPathway()) return false;
        if (unit.getOrder() != OrderType.MOVE_TO_POSITION) return false;
        if (unit.m_20159_()) return false;
        Vec3 dest = unit.getMoveToTarget();
        if (dest == null || dest.equals(Vec3.f_82478_)) return false;
        // Resolved again here so a changed order target or formation slot redirects the running
        // goal.
        this.destination = resolveTarget(dest);
        return unit.m_20238_(destination) >= ARRIVE_SQ;
    }

    /** 成员按方向/中部位偏移到自己的槽位；无方向或无槽位时用原目标，不影响非队伍。 */
    private Vec3 resolveTarget(Vec3 dest) {
        // Units without a formation direction go straight to the ordered point.
        if (((IFormationMember)unit).sewv$getFormationDirection() == null) return dest;
        Vec3 slot = VehicleFormation.formationSlotCenter(unit, dest);
        return slot != null ? slot : dest;
    }

    @Override
    public void m_8056_() { repathCooldown = 0; }

    @Override
    public void m_8041_() {
        this.destination = null;
        // Halts navigation so the unit does not keep walking after the order ends or changes.
        unit.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (this.destination == null) return;
        // 释放移动锁，保证 Goal 可以导航。
        this.unit.releaseMovementLock();

        LivingEntity aim = unit.m_5448_();
        if (aim != null && aim.m_6084_()) {
            unit.m_21563_().m_24960_(aim, 30f, 30f);
        } else {
            unit.m_21563_().m_24950_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 30f, 30f);
        }

        // 每 REPATH_INTERVAL tick 重新寻路一次。
        if (--repathCooldown <= 0) {
            repathCooldown = REPATH_INTERVAL;
            unit.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, SPEED);
        }
    }

    /**
     * Ticking every tick keeps the repath cooldown counting real ticks.
     */
    @Override
    public boolean m_183429_() { return true; }
}
