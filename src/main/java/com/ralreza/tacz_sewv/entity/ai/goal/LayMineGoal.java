package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.command.quick.MinefieldTracker;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.support.PmcDownedSupport;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Walk to the next planned slot, plant, advance, until the leg is empty.
 *
 * <p>Slots that cannot be reached within {@link #SLOT_BUDGET} ticks are
 * skipped.
 */
public class LayMineGoal extends Goal {
    /** Close enough to call the slot reached. */
    private static final double REACH = 1.6;
    /**
     * Minimum ticks between re-issued moves while walking to a slot.
     */
    private static final long REPATH_TICKS = 10L;
    /** Ticks allowed to reach a slot before it is skipped. */
    private static final long SLOT_BUDGET = 240L;

    private final PmcUnitEntity unit;
    private long nextPath;

    public LayMineGoal(final PmcUnitEntity unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (this.unit.m_9236_().m_5776_()
                || !this.unit.m_6084_()
                || this.unit.m_20202_() != null) {
            return false;
        }
        // A downed unit lays nothing.
        if (PmcDownedSupport.isDowned(this.unit)) {
            return false;
        }
        return MinefieldTracker.legFor(this.unit) != null;
    }

    @Override
    public boolean m_8045_() {
        // Same test, so the goal ends on the tick the leg is gone.
        return this.m_8036_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        // MIN_VALUE makes the first tick path at once.
        this.nextPath = Long.MIN_VALUE;
    }

    @Override
    public void m_8041_() {
        this.unit.m_21573_().m_26573_();
        // Clear the flag set while walking, so it does not outlast the goal.
        this.unit.m_6858_(false);
    }

    @Override
    public void m_8037_() {
        if (!(this.unit.m_9236_() instanceof ServerLevel level)) return;
        // Look the leg up each tick rather than carrying it.
        MinefieldTracker.Leg leg = MinefieldTracker.legFor(this.unit);
        if (leg == null) return;
        MinefieldTracker.Planned slot = leg.current();
        if (slot == null) return;

        long now = level.m_46467_();
        Vec3 at = slot.standAt();
        double dh = Math.abs(at.f_82480_ - this.unit.m_20186_());
        // Reach is measured flat at the unit's own height, and height is checked on its own within
        // 1.5 blocks, so a slot on a ledge above or below does not count as reached.
        boolean there = this.unit.m_20182_().m_82531_(at.f_82479_, this.unit.m_20186_(),
                at.f_82481_) <= REACH * REACH && dh <= 1.5;

        if (!there) {
            if (MinefieldTracker.slotExpired(leg, now, SLOT_BUDGET)) {
                // Out of time for this slot: drop it from the plan.
                MinefieldTracker.skip(leg);
                // The next tick picks up whatever slot the leg now holds.
                return;
            }
            // Aggressive while walking to the slot; cleared once there.
            this.unit.m_6858_(true);
            // Re-path on the timer, or early when m_26571_ holds.
            if (now >= this.nextPath || this.unit.m_21573_().m_26571_()) {
                this.nextPath = now + REPATH_TICKS;
                this.unit.m_21573_().m_26519_(at.f_82479_, at.f_82480_, at.f_82481_,
                        SewvConfig.MINEFIELD_MOVE_SPEED.get());
            }
            return;
        }

        this.unit.m_21573_().m_26573_();
        this.unit.m_6858_(false);
        this.unit.m_21563_().m_24946_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Start the plant timer for this slot; the mine goes in once it has run out.
        MinefieldTracker.startPlant(leg, now, SewvConfig.MINEFIELD_PLANT_TICKS.get());
        // Planting waits until the leg's plantAt tick. Until then the unit stays put, facing the
        // slot.
        if (now >= leg.plantAt()) {
            MinefieldTracker.plant(level, this.unit, leg);
            this.nextPath = Long.MIN_VALUE; // path to the next slot right away
        }
    }
}
