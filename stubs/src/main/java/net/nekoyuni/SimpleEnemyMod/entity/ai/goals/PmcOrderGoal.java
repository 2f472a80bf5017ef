// Stand-in for the SEM mod's PMC order goal (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.ai.goals;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Carries out a PMC's movement orders: follows the commander at its formation slot, walks to the
 * ordered position, or holds where it stands. Ordered movement locks the unit's movement until it
 * arrives.
 */
public class PmcOrderGoal extends Goal {

    public static final double FOLLOW_DISTANCE = 4.0;
    public static final double ARRIVE_DISTANCE = 1.5;
    private static final double SPEED = 1.1;

    private final PmcUnitEntity unit;

    public PmcOrderGoal(PmcUnitEntity unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return switch (unit.getOrder()) {
            case FOLLOW_COMMANDER -> {
                Player owner = unit.getOwner();
                yield owner != null && unit.m_20280_(owner) > slotDistance() * slotDistance();
            }
            case MOVE_TO_POSITION -> unit.getMoveToTarget() != null
                    && unit.m_20238_(unit.getMoveToTarget()) > ARRIVE_DISTANCE * ARRIVE_DISTANCE;
            case HOLD_POSITION -> !unit.m_21573_().m_26571_();
            case ATTACK_THAT_TARGET -> {
                Entity t = unit.m_9236_().m_6815_(unit.getAttackTargetId());
                yield t instanceof LivingEntity le && le.m_6084_() && unit.m_5448_() != le;
            }
            default -> false;
        };
    }

    private double slotDistance() {
        return FOLLOW_DISTANCE + unit.getFormationIndex() * 1.5;
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        unit.resetCommanderGoalCooldown();
        if (unit.getOrder() == OrderType.MOVE_TO_POSITION) unit.lockMovement();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        switch (unit.getOrder()) {
            case FOLLOW_COMMANDER -> {
                Player owner = unit.getOwner();
                if (owner != null && unit.tickCommanderGoalCooldown()) unit.m_21573_().m_5624_(owner, SPEED);
            }
            case MOVE_TO_POSITION -> {
                Vec3 to = unit.getMoveToTarget();
                if (unit.tickCommanderGoalCooldown() || unit.m_21573_().m_26571_()) {
                    unit.m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, SPEED);
                }
            }
            case HOLD_POSITION -> unit.m_21573_().m_26573_();
            case ATTACK_THAT_TARGET -> {
                Entity t = unit.m_9236_().m_6815_(unit.getAttackTargetId());
                if (t instanceof LivingEntity le) unit.m_6710_(le);
            }
            default -> { }
        }
    }

    @Override
    public void m_8041_() {
        if (unit.getOrder() == OrderType.MOVE_TO_POSITION || unit.getOrder() == OrderType.HOLD_POSITION) {
            unit.m_21573_().m_26573_();
        }
        unit.releaseMovementLock();
    }
}
