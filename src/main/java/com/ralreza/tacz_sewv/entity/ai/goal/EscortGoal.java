package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.bridge.IEscort;
import com.ralreza.tacz_sewv.bridge.ITerritoryPost;
import com.ralreza.tacz_sewv.bridge.IVehicleBoarder;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationFrame;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationGeometry;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationSpec;
import com.ralreza.tacz_sewv.entity.ai.formation.GroundSnap;
import com.ralreza.tacz_sewv.entity.ai.support.FormationShape;
import com.ralreza.tacz_sewv.entity.ai.support.VehicleFormation;
import com.ralreza.tacz_sewv.order.OrderFailure;
import com.ralreza.tacz_sewv.order.OrderReport;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Escort execution: while an escort target id is set, the unit trails the target in a single-file
 * column behind it.
 *
 * <p>The follow ends automatically when the target dies or despawns; a PMC then reports the failure
 * to its owner. Units holding a territory post, boarding a vehicle or riding are left alone.
 */
public class EscortGoal extends Goal {
    private static final double SPEED = 1.15;
    /** Within this of the slot the unit settles instead of re-pathing. */
    private static final double SETTLE_DISTANCE = 1.5;
    /** Once settled, the unit only moves again after leaving the slot by more than this. */
    private static final double RESUME_DISTANCE = 4.0;
    /** Gap between columns. */
    private static final double FILE_GAP = 2.5;
    /** Spacing between ranks in the column. */
    private static final double RANK_STEP = 3.0;
    /**
     * Only escorts within this many blocks of the target's bounding box count toward the rank.
     */
    private static final double RANK_REACH = 32.0;
    /** Re-rank among mutual escorts every this many repaths (escorts die, despawn or switch orders). */
    private static final int RERANK_EVERY_REPATHS = 4;
    private static final int REPATH_INTERVAL = 10;

    private final AbstractUnit unit;
    private Entity escortTarget;
    private int repathCooldown;
    private int repaths;
    private int rank;
    /** Sticky arrival: once settled in the slot, hold until the unit drifts beyond the resume band. */
    private boolean settled;

    public EscortGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    private int escortId() {
        return ((IEscort) unit).tacz_sewv$getEscortTargetId();
    }

    /**
     * 0xFFFF_FFFF is -1 as an int, which is the "no escort order" value the start and continue
     * checks test for.
     */
    private void clearEscort() {
        ((IEscort) unit).tacz_sewv$setEscortTargetId(0xFFFF_FFFF);
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_()) return false;
        // A territory post takes precedence over escorting.
        if (hasPost()) return false;
        // A mounted unit is left alone.
        if (unit.m_20159_()) return false;
        // Returns false without clearing the order when there is no escort order or the unit is
        // boarding a vehicle.
        if (escortId() == -1 || boarding()) return false;
        Entity found = unit.m_9236_().m_6815_(escortId());
        // A unit set to escort itself is treated like a lost target, so the order is cleared.
        if (found != null && found.m_6084_() && found != unit) {
            this.escortTarget = found;
            return true;
        }
        // Dead, despawned, or self-targeted: end the follow.
        clearEscort();
        // The order can never resume since its target is gone; tell the owner why.
        if (unit instanceof PmcUnitEntity pmc) {
            UUID owner = pmc.getOwnerUUID();
            // If the owner is unset or not in this level, the report gets a null player.
            OrderReport.fail(owner != null ? unit.m_9236_().m_46003_(owner) : null, OrderFailure.TARGET_GONE, unit);
        }
        return false;
    }

    private boolean hasPost() {
        return unit instanceof ITerritoryPost p && p.sewv$hasTerritoryPost();
    }

    @Override
    public boolean m_8045_() {
        // Ends on a post, boarding, a cleared or changed order, a dead target or mounting.
        return !hasPost() && !boarding() && escortId() != -1 && escortTarget != null
                && escortTarget.m_19879_() == escortId()
                && escortTarget.m_6084_() && !unit.m_20159_();
    }

    private boolean boarding() {
        return unit instanceof IVehicleBoarder b
                && b.tacz_sewv$getMountTargetId() != -1;
    }

    @Override
    public void m_8056_() {
        this.repathCooldown = 0;
        this.repaths = 0;
        this.settled = false;
        // The rank is fixed when the goal starts and refreshed only on every fourth repath.
        this.rank = rankAmongEscorts();
    }

    @Override
    public void m_8041_() {
        // With the target cleared, the tick does nothing until the start check looks it up again.
        this.escortTarget = null;
        // Clear any path this escort order issued.
        unit.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (escortTarget == null) return;
        unit.m_21563_().m_24960_(escortTarget, 30f, 30f);

        // The cooldown starts at 0, so the first tick repaths at once. After that it repaths every
        // 10 ticks.
        if (--repathCooldown > 0) return;
        repathCooldown = REPATH_INTERVAL;
        // The repath count restarts at each start, so re-ranking happens on the 4th, 8th and later
        // repaths, which is every 40 ticks.
        if (++repaths % RERANK_EVERY_REPATHS == 0) this.rank = rankAmongEscorts();

        Vec3 slot = escortSlot(escortTarget.m_20182_(), escortTarget.m_146908_(),
                escortTarget.m_20205_(), rank);
        // The slot height is snapped to the ground near the target's y, so a slot over a drop or a
        // slope is still reachable.
        double y = GroundSnap
                .groundY(unit.m_9236_(), slot.f_82479_, slot.f_82481_, escortTarget.m_20186_());
        double distSq = unit.m_20275_(slot.f_82479_, y, slot.f_82481_);
        // Two-band hysteresis over the squared distance: settle inside the slot, then hold until the
        // unit leaves the wider resume band.
        if (distSq <= SETTLE_DISTANCE * SETTLE_DISTANCE || (settled && distSq <= RESUME_DISTANCE * RESUME_DISTANCE)) {
            this.settled = true;
            // Stops any path in progress so a settled unit stays put while it keeps looking at the
            // target.
            unit.m_21573_().m_26573_();
        } else {
            this.settled = false;
            unit.m_21573_().m_26519_(slot.f_82479_, y, slot.f_82481_, SPEED);
        }
    }

    /**
     * The unit's rank in the escort column (0 = nearest the target): the number of other living
     * units escorting the same target near it that have a lower entity id.
     */
    private int rankAmongEscorts() {
        if (escortTarget == null) return 0;
        int target = escortTarget.m_19879_();
        int rank = 0;
        // Only units escorting the same target id count. The unit itself is left out.
        for (AbstractUnit other : unit.m_9236_().m_6443_(AbstractUnit.class,
                escortTarget.m_20191_().m_82400_(RANK_REACH),
                u -> u != unit && u.m_6084_() && u instanceof IEscort e
                        && e.tacz_sewv$getEscortTargetId() == target)) {
            // Lower entity ids rank first. Each escort gets a distinct rank without coordinating,
            // as long as all escorts see the same set of units.
            if (other.m_19879_() < unit.m_19879_()) rank++;
        }
        return rank;
    }

    // --- Pure slot geometry ----

    /** The escort-column slot for {@code rank} (0 = nearest), trailing the target along its facing. */
    public static Vec3 escortSlot(Vec3 vip, float vipYawDegrees, double vipWidth, int rank) {
        // The file spacing grows with the target's width. For a width of 0.6 the spacing is 5.6,
        // and RANK_STEP is passed as 3.0 / 5.6 ≈ 0.54 of it.
        double fileSpacing = vipWidth + 5.0;
        FormationSpec spec = new FormationSpec(FormationShape.LINE, fileSpacing, 1.0,
                RANK_STEP / fileSpacing, 2, FormationSpec.Placement.TRAIL);
        Vec3 f = VehicleFormation.forwardOfYaw(vipYawDegrees);
        // Anchor just ahead of the target so rank 0 lands one gap behind it.
        FormationFrame frame = FormationFrame.facing(
                vip.f_82479_ + f.f_82479_ * RANK_STEP, vip.f_82480_, vip.f_82481_ + f.f_82481_ * RANK_STEP,
                f.f_82479_, f.f_82481_);
        return FormationGeometry.slot(frame, spec, rank, rank + 1);
    }
}
