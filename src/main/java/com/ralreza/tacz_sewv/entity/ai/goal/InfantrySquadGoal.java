package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.entity.ai.formation.GroundSnap;
import com.ralreza.tacz_sewv.entity.ai.march.MarchRegistry;
import com.ralreza.tacz_sewv.entity.ai.support.InfantryOrders;
import com.ralreza.tacz_sewv.entity.ai.support.InfantrySquads;
import com.ralreza.tacz_sewv.entity.ai.support.VehicleFormation;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Keep an infantry unit beside its squad leader.
 *
 * <p>Once the unit is more than {@link #START} blocks from its squad slot, it
 * walks to that slot and keeps following it as the leader moves. The slot is
 * placed along the leader's direction of movement.
 */
public class InfantrySquadGoal extends Goal {
    /** How often the unit looks for a squad to join. */
    private static final int CHECK_INTERVAL_TICKS = 40;
    /** Ticks between re-paths towards the slot. */
    private static final int REPATH_INTERVAL = 10;
    /** Every this many re-paths the squad is resolved again from the registry. */
    private static final int RESOLVE_EVERY_REPATHS = 3;

    /** Far enough from the slot that closing on it is worth a path. */
    private static final double START = 4.0;
    /** Close enough to the slot to stop and hold. */
    private static final double SETTLE = 1.5;
    private static final double SPEED = 1.1;
    /** Speed used when the member is far behind its slot. */
    private static final double CATCH_UP_SPEED = 1.3;
    /** Below this horizontal speed the leader counts as standing still. */
    private static final double MOVING_EPS = 0.02;

    private final AbstractUnit unit;
    private InfantrySquads.View view;
    /** Unit vector of the leader's heading, learned from where it moves rather
     *  than where it faces. */
    private double headingX = Double.NaN;
    /**
     * headingX and headingZ stay NaN until slot() first runs; after that both always hold a unit
     * vector and are set together.
     */
    private double headingZ = Double.NaN;
    private long nextCheck;
    private int repathCooldown;
    private int repaths;

    public InfantrySquadGoal(final AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (!(this.unit.m_9236_() instanceof ServerLevel level) || !this.free()) {
            return false;
        }
        long now = level.m_46467_();
        if (now < this.nextCheck) {
            return false;
        }
        // The timer moves on before the squad lookups, so a unit with no squad is retried only
        // every CHECK_INTERVAL_TICKS ticks.
        this.nextCheck = now + CHECK_INTERVAL_TICKS;
        if (InfantrySquads.squadOf(this.unit) == null) {
            return false;
        }
        // resolve runs only for units that squadOf places in a squad.
        this.view = InfantrySquads.resolve(level, this.unit);
        // Start only when the unit is clearly away from its slot.
        return this.view != null
                && this.unit.m_20182_().m_82557_(this.slot()) > START * START;
    }

    @Override
    public boolean m_8045_() {
        // Distance never ends the goal: the unit keeps following until the leader dies, the unit
        // gets other orders, or the squad is lost.
        return this.view != null && this.view.leader().m_6084_() && this.free();
    }

    /**
     * Only a unit without other orders and not currently marching joins its
     * squad formation.
     */
    private boolean free() {
        return InfantryOrders.free(this.unit)
                && !MarchRegistry.isMarching(this.unit.m_19879_());
    }

    @Override
    public void m_8056_() {
        this.repathCooldown = 0;
        this.repaths = 0;
    }

    @Override
    public void m_8041_() {
        // With the view cleared, m_8045_ stays false until m_8036_ resolves a new one.
        this.view = null;
        this.unit.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // The cooldown is decremented before it is tested. After m_8056_ it is 0, so the first
        // tick re-paths at once; after that, one re-path every REPATH_INTERVAL ticks.
        if (--this.repathCooldown > 0) {
            return;
        }
        this.repathCooldown = REPATH_INTERVAL;

        // Only every third re-path walks the squad registry again.
        if (++this.repaths % RESOLVE_EVERY_REPATHS == 0
                && this.unit.m_9236_() instanceof ServerLevel level) {
            // repaths restarts at 0 on each start, so the first fresh resolve comes on the third
            // re-path, 20 ticks in.
            InfantrySquads.View fresh = InfantrySquads.resolve(level, this.unit);
            if (fresh == null) {
                // The squad is gone; dropping the view ends the goal.
                this.view = null;
                // Return before slot(), which reads this.view.
                return;
            }
            this.view = fresh;
        }

        // slot() also refreshes headingX and headingZ, which the look-ahead below reads, so it
        // must run first.
        Vec3 slot = this.slot();
        double distSq = this.unit.m_20182_().m_82557_(slot);
        if (distSq <= SETTLE * SETTLE) {
            this.unit.m_21573_().m_26573_();
            // Hold the slot and look ahead along the leader's heading.
            this.unit.m_21563_().m_24946_(slot.f_82479_ + this.headingX * 8.0,
                    this.unit.m_20188_(), slot.f_82481_ + this.headingZ * 8.0);
            return;
        }
        // distSq over 64 means more than 8 blocks from the slot.
        this.unit.m_21573_().m_26519_(slot.f_82479_, slot.f_82480_, slot.f_82481_,
                distSq > 64.0 ? CATCH_UP_SPEED : SPEED);
    }

    /** Where this member stands, snapped to the ground. */
    private Vec3 slot() {
        AbstractUnit leader = this.view.leader();
        Vec3 motion = leader.m_20184_();
        double speed = Math.sqrt(motion.f_82479_ * motion.f_82479_
                + motion.f_82481_ * motion.f_82481_);
        // Motion below MOVING_EPS keeps the last heading, so a leader that stops does not swing
        // the formation. Example: motion (0.03, 0, 0.04) gives speed 0.05 and heading (0.6, 0.8).
        if (speed > MOVING_EPS) {
            this.headingX = motion.f_82479_ / speed;
            this.headingZ = motion.f_82481_ / speed;
        } else if (Double.isNaN(this.headingX)) {
            // No movement seen yet: use the direction the leader's body faces.
            Vec3 f = VehicleFormation.forwardOfYaw(leader.f_20883_);
            this.headingX = f.f_82479_;
            this.headingZ = f.f_82481_;
        }
        // Between 0.02 and 0.12 the heading still updates, but the slot uses the non-marching
        // layout.
        boolean marching = speed > 0.12;
        Vec3 raw = InfantrySquads.slot(leader.m_20182_(),
                this.headingX, this.headingZ,
                this.view.slot(), this.view.members(), marching);
        // raw's own y is dropped; the height comes from GroundSnap, starting at the leader's y.
        double y = GroundSnap.groundY(this.unit.m_9236_(), raw.f_82479_,
                raw.f_82481_, leader.m_20186_());
        return new Vec3(raw.f_82479_, y, raw.f_82481_);
    }
}
