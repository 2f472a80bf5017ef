package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.entity.ai.command.CrewAssignment;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.targeting.AssignedTargets;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Puts the crew onto the focus target the command layer gave it ({@link CrewAssignment}): every
 * {@link #CHECK_TICKS}, a live, valid, visible focus other than the current target becomes the
 * target and is held for {@link AssignedTargets#HOLD_TICKS}. Orders that forbid automatic targets
 * win.
 */
public class CrewTargetPriorityGoal extends Goal {
    private static final int CHECK_TICKS = 10;

    private final AbstractUnit unit;
    private int cooldown;
    @Nullable private LivingEntity focus;

    public CrewTargetPriorityGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_() || cooldown-- > 0) return false;
        cooldown = CHECK_TICKS;
        Integer id = CrewAssignment.priorityTargetId(unit.m_19879_());
        Entity e = id == null ? null : unit.m_9236_().m_6815_(id);
        if (!(e instanceof LivingEntity t) || t == unit.m_5448_() || !t.m_6084_()) return false;
        if (!VehicleTargeting.ordersAllowAutoTargets(unit) || !VehicleTargeting.isValidHostileTarget(unit, t)) return false;
        if (!unit.m_21574_().m_148306_(t)) return false;
        focus = t;
        return true;
    }

    @Override
    public boolean m_8045_() { return false; }

    @Override
    public void m_8056_() {
        unit.m_6710_(focus);
        AssignedTargets.stamp(unit);
        focus = null;
    }
}
