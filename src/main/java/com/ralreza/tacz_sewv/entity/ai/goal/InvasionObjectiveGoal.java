package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.invasion.CaptureOrderSupport;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Walks an invasion infantry spawn to the objective it was spawned for.
 *
 * <p>This goal only decides where the unit stands; it steps aside while the
 * unit has a live target nearby.
 */
public class InvasionObjectiveGoal extends Goal {
    /** Walking speed. */
    private static final double SPEED = 1.1;
    /** A live target inside this radius keeps the unit fighting instead of walking. */
    private static final double ENGAGE_RANGE = 20.0;
    /** Close enough to the slot to count as arrived. */
    private static final double SETTLE_DISTANCE = 2.0;
    /** How often the destination is picked again. */
    private static final long REPICK_TICKS = 100L;
    /** How often the move itself is re-issued. */
    private static final int REPATH_INTERVAL = 20;
    /** Golden angle, for a fill pattern that never lines two units up. */
    private static final double GOLDEN_ANGLE = Math.PI * (3.0 - Math.sqrt(5.0));

    private final AbstractUnit unit;
    @Nullable private BlockPos slot;
    /**
     * This is the destination the current slot was computed for. It is null at first, so the first
     * destination always computes a slot.
     */
    private BlockPos slotFor;
    /**
     * MIN_VALUE makes the first destination() call a repick.
     */
    private long nextRepickAt = Long.MIN_VALUE;
    private int repathCooldown;

    public InvasionObjectiveGoal(final AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Only units carrying this persistent flag start the goal; m_8045_ does not check it
        // again.
        if (!this.unit.getPersistentData().m_128471_("sewv:invasion_spawn")) {
            return false;
        }
        if (!CaptureOrderSupport.isInvasionInfantry(this.unit)) {
            return false;
        }
        // An engaged unit fights rather than paths.
        if (this.engagedNearby()) {
            return false;
        }
        BlockPos dest = this.destination();
        return dest != null && !this.settled(dest);
    }

    @Override
    public boolean m_8045_() {
        if (!CaptureOrderSupport.isInvasionInfantry(this.unit) || this.engagedNearby()) {
            return false;
        }
        // This can repick and move the slot, which resets the repath cooldown.
        BlockPos dest = this.destination();
        return dest != null && !this.settled(dest);
    }

    @Override
    public void m_8056_() {
        this.repathCooldown = 0;
    }

    @Override
    public void m_8041_() {
        this.unit.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // slot is null whenever destination() last returned null.
        if (this.slot == null) {
            return;
        }
        // The cooldown is decremented before it is tested, so a cooldown of 0 re-paths on this
        // tick.
        if (--this.repathCooldown > 0) {
            return;
        }
        this.repathCooldown = REPATH_INTERVAL;
        // Only the move is re-issued here; the destination is refreshed by the
        // start and continue checks.
        this.unit.m_21573_().m_26519_(this.slot.m_123341_() + 0.5, this.slot.m_123342_(),
                this.slot.m_123343_() + 0.5, SPEED);
    }

    /** Whether the unit has a live target within {@link #ENGAGE_RANGE}. */
    private boolean engagedNearby() {
        LivingEntity target = this.unit.m_5448_();
        return target != null && target.m_6084_()
                && this.unit.m_20280_(target) < ENGAGE_RANGE * ENGAGE_RANGE;
    }

    /**
     * Where to go this tick.
     *
     * <p>The objective comes from {@link CaptureOrderSupport#infantryDestination}
     * and is picked again every {@link #REPICK_TICKS}. When it changes, the
     * unit's own slot inside the zone is recomputed.
     */
    @Nullable
    private BlockPos destination() {
        long now = this.unit.m_9236_().m_46467_();
        boolean repick = now >= this.nextRepickAt;
        if (repick) {
            this.nextRepickAt = now + REPICK_TICKS;
        }
        BlockPos dest = CaptureOrderSupport.infantryDestination(this.unit, repick);
        if (dest == null) {
            this.slot = null;
            return null;
        }
        if (!dest.equals(this.slotFor)) {
            this.slotFor = dest;
            this.slot = this.slotIn(dest,
                    CaptureOrderSupport.zoneRadius(this.unit.m_9236_(), dest));
            // A new objective is a new path: do not wait out the old interval.
            this.repathCooldown = 0;
        }
        return dest;
    }

    private boolean settled(BlockPos dest) {
        // Squared distance to the slot's block centre, height included, is compared with
        // SETTLE_DISTANCE squared.
        return this.slot != null
                && this.unit.m_20275_(this.slot.m_123341_() + 0.5, this.slot.m_123342_(),
                this.slot.m_123343_() + 0.5) < SETTLE_DISTANCE * SETTLE_DISTANCE;
    }

    /**
     * A fixed spot for this unit inside the zone, spread by golden angle from
     * the unit's id so units do not stack on the centre block.
     */
    private BlockPos slotIn(BlockPos centre, int radius) {
        int id = this.unit.m_19879_();
        // Consecutive ids land about 137.5 degrees apart around the centre.
        double angle = id * GOLDEN_ANGLE;
        // Stay within 60% of the zone radius, but at least one block out.
        double reach = Math.max(1.0, radius * 0.6);
        // Distance from the centre varies between a quarter and all of the reach.
        double r = reach * (0.25 + 0.75 * (id * 0.618034 % 1.0));
        // Example: radius 10 and id 1 give reach 6, r ≈ 4.28 and angle ≈ 2.40 rad, so the offset
        // (-3.16, 2.89) rounds to (-3, 3).
        int x = centre.m_123341_() + (int) Math.round(Math.cos(angle) * r);
        int z = centre.m_123343_() + (int) Math.round(Math.sin(angle) * r);
        // Each slot's y is read from the heightmap at its own column, so slots follow the terrain,
        // with leaves ignored.
        int y = this.unit.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, y, z);
    }
}
