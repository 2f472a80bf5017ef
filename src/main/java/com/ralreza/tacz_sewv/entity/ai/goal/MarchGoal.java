package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.entity.ai.formation.GroundSnap;
import com.ralreza.tacz_sewv.entity.ai.march.March;
import com.ralreza.tacz_sewv.entity.ai.march.MarchRegistry;
import com.ralreza.tacz_sewv.entity.ai.navigation.NavBudget;
import com.ralreza.tacz_sewv.entity.ai.support.InfantryOrders;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Walks this unit to its march slot from {@link MarchRegistry}.
 *
 * <p>Two modes, depending on the slot:
 * <ul>
 *   <li><b>Paused</b>: the goal walks the unit onto its slot and stops there
 *       once {@link MarchRegistry.Slot#caughtUp} reports arrival.
 *   <li><b>Marching</b>: walk to the slot, carrot-stepped {@link #CARROT}
 *       blocks along the direction of travel. The nav target's Y is taken
 *       from {@link GroundSnap#groundY} against the unit's current feet Y.
 *       A unit more than {@link #WAIT_AHEAD} blocks ahead of its slot holds
 *       position.
 * </ul>
 *
 * <p>Repaths every {@link #REPATH_INTERVAL} ticks (0.4 s).
 */
public class MarchGoal extends Goal {

    private static final int REPATH_INTERVAL = 8;

    /** Nav-target carrot (blocks) ahead of the slot along its facing. */
    private static final double CARROT = 4.0;

    /** A unit this far (blocks) past its slot (toward its facing) stops
     *  and holds position. */
    private static final double WAIT_AHEAD = 1.5;

    private static final double SPEED = 1.0;
    private static final double HURRY_SPEED = 1.3;

    /** Catch-up mode kicks in once lag exceeds this many blocks. Otherwise
     *  walks at SPEED. */
    private static final double HURRY_LAG = 6.0;

    private final AbstractUnit unit;
    private int repathCooldown;

    public MarchGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return slot() != null;
    }

    @Override
    public boolean m_8045_() {
        return slot() != null;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        repathCooldown = 0;
    }

    @Override
    public void m_8041_() {
        // Drop the path when the goal ends so the march route is not followed afterward.
        unit.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // Start resets this to 0, so the first tick drops to -1 and repaths at once. After that,
        // seven ticks return early and every eighth tick repaths.
        if (--repathCooldown > 0) return;
        repathCooldown = REPATH_INTERVAL;

        MarchRegistry.Slot slot = slot();
        if (slot == null) return;

        // Negative lag means the unit is ahead of its slot.
        double lag = slot.lag(unit.m_20185_(), unit.m_20189_());
        // Paused: stop once the unit has arrived at its slot. Marching: stop
        // once the unit is more than WAIT_AHEAD blocks ahead of its slot.
        boolean holding = slot.paused()
                ? slot.caughtUp(unit.m_20185_(), unit.m_20189_())
                : lag < -WAIT_AHEAD;
        if (holding) {
            // Clear the current path so the unit does not keep walking toward an old carrot.
            unit.m_21573_().m_26573_();
            // Face along the slot direction while holding.
            unit.m_21563_().m_24946_(
                    unit.m_20185_() + slot.fx() * 8,
                    unit.m_20188_(),
                    unit.m_20189_() + slot.fz() * 8);
            return;
        }

        // Paused slots are walked onto directly; marching slots get the
        // carrot ahead along the facing.
        double carrot = slot.paused() ? 0 : CARROT;
        // For example, facing (1, 0) with slot x = 10 while marching gives tx = 14.
        double tx = slot.x() + slot.fx() * carrot;
        double tz = slot.z() + slot.fz() * carrot;
        // Ground Y is probed from the unit's current feet Y, so the target stays at the unit's
        // level.
        double ty = GroundSnap.groundY(unit.m_9236_(), tx, tz, unit.m_20186_());
        double speed = lag > HURRY_LAG ? HURRY_SPEED : SPEED;
        NavBudget.moveTo(unit, tx, ty, tz, speed);
    }

    private MarchRegistry.Slot slot() {
        // The slot is looked up again on each call, using the current game time. The goal ends as
        // soon as the slot disappears, becomes a hull slot, or the unit's orders no longer match
        // its kind.
        MarchRegistry.Slot slot = MarchRegistry.slotFor(unit.m_19879_(), unit.m_9236_().m_46467_());
        if (slot == null || slot.hull()) return null;
        // Cohesive-line slots apply to units without orders; other slots
        // only to free units.
        boolean ours = slot.kind() == March.Kind.COHESIVE_LINE
                ? InfantryOrders.unordered(unit)
                : InfantryOrders.free(unit);
        if (!ours) return null;
        return slot;
    }
}
