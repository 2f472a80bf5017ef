package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IVehicleBoarder;
import com.ralreza.tacz_sewv.config.SewvConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Commander recall: once the origin entity is gone and the driver has no
 * target, the squad that left the hull is ordered to re-board it.
 * A new target, a changed hull, or the timeout disbands the order.
 */
public final class CarrierRecall {

    /** Interval between straggler sweeps. */
    private static final long CHECK_TICKS = 20L;
    /** An armed-home order left unresolved this long is quietly dropped. */
    private static final long MAX_ARMED_TICKS = 6000L;

    /**
     * IDLE moves to ARMED through arm(). ARMED moves to RECALLING in tick() once the origin is
     * gone and the driver has no target. reset() returns to IDLE from any phase.
     */
    private enum Phase { IDLE, ARMED, RECALLING }

    private Phase phase = Phase.IDLE;
    private int originId = -1;
    private int hullId = -1;
    private final List<Integer> squad = new ArrayList<>();
    /**
     * Holds only the ids this instance set boarding on. cancelOrders() touches nothing else.
     */
    private final Set<Integer> ordered = new HashSet<>();
    private long armedAt;
    private long startedAt;
    private long nextCheck;

    /**
     * Snapshots the exited unit ids (PMC units excluded) and watches for the
     * origin to go away.
     */
    public void arm(LivingEntity origin, List<Integer> exited, VehicleEntity hull, Level level) {
        if (origin == null || hull == null) return;
        // Orders from a live recall are cancelled before re-arming. An ARMED state has issued
        // none, so it is kept.
        if (phase == Phase.RECALLING) end(level); // new decision supersedes stale orders
        // Arming again on the same hull merges the new exits into the existing squad. The contains
        // check keeps ids unique.
        if (hullId != hull.m_19879_()) squad.clear();
        for (int id : exited) {
            // Ids that no longer resolve fail the instanceof check and are skipped.
            Entity e = level.m_6815_(id);
            if (e instanceof AbstractUnit && !(e instanceof PmcUnitEntity) && !squad.contains(id)) {
                squad.add(id);
            }
        }
        // With nobody to recall, all state is cleared, including a squad merged from earlier.
        if (squad.isEmpty()) {
            reset();
            return;
        }
        originId = origin.m_19879_();
        hullId = hull.m_19879_();
        // Re-arming restarts the MAX_ARMED_TICKS window (6000 ticks, five minutes at 20 ticks per
        // second).
        armedAt = level.m_46467_();
        phase = Phase.ARMED;
    }

    /** True while a recall is live, or armed and ready to start, for this hull. */
    public boolean pending(AbstractUnit driver, VehicleEntity hull) {
        if (phase == Phase.IDLE || hull == null || hull.m_19879_() != hullId) return false;
        if (phase == Phase.RECALLING) return true;
        // This matches tick()'s ARMED activation test but changes no state.
        return originGone(driver.m_9236_())
                && (driver.m_5448_() == null || !driver.m_5448_().m_6084_());
    }

    public boolean recalling() {
        return phase == Phase.RECALLING;
    }

    /**
     * One tick of the state machine. Activates once the origin is gone and the
     * driver has no target, then periodically diverts free infantry to the
     * hull. Returns true while the order is live.
     */
    public boolean tick(AbstractUnit driver, VehicleEntity hull) {
        if (phase == Phase.IDLE) return false;
        Level level = driver.m_9236_();
        long now = level.m_46467_();
        // A different hull means the squad is no longer relevant, so live orders are cancelled.
        if (hull.m_19879_() != hullId) {
            abort(level);
            return false;
        }
        // A dead target counts as no target.
        boolean hasTarget = driver.m_5448_() != null && driver.m_5448_().m_6084_();
        if (phase == Phase.ARMED) {
            if (now - armedAt > MAX_ARMED_TICKS) {
                reset(); // stale order
                return false;
            }
            if (!originGone(level) || hasTarget) return false; // origin still present / fight unresolved
            phase = Phase.RECALLING;
            startedAt = now;
            // Setting nextCheck to now lets the first sweep run on the activation tick.
            nextCheck = now;
        }
        if (hasTarget) { // fresh fight: stop diverting, give everyone back
            end(level);
            return false;
        }
        if (now < nextCheck) return true; // skipped sweep still holds the order live
        nextCheck = now + CHECK_TICKS;
        int radius = SewvConfig.CARRIER_RECALL_RADIUS.get();
        // Each rider ordered or still en route takes one seat, so orders never exceed the free
        // seats counted here.
        int free = hull.getMaxPassengers() - hull.m_20197_().size();
        int stillComing = 0;
        // Riders already ordered and still en route hold their seats before any new order is issued.
        for (int id : ordered) {
            if (level.m_6815_(id) instanceof AbstractUnit unit && unit.m_6084_() && unit.m_20202_() != hull
                    && ((IVehicleBoarder) unit).tacz_sewv$isBoarding()
                    && ((IVehicleBoarder) unit).tacz_sewv$getMountTargetId() == hull.m_19879_()) {
                stillComing++;
                free--;
            }
        }
        for (int id : squad) {
            // Missing, dead or already-seated members are skipped and do not count as still
            // coming.
            if (!(level.m_6815_(id) instanceof AbstractUnit unit)
                    || !unit.m_6084_() || unit.m_20202_() == hull) continue;
            IVehicleBoarder boarder = (IVehicleBoarder) unit;
            // An ordered unit was counted above while still boarding toward this hull. One that
            // dropped or changed its order is not ordered again in this recall.
            if (ordered.contains(id)) continue;
            // alive is passed as true because dead units were already skipped above.
            boolean eligible = CarrierRules.recallEligible(
                    true, unit.m_20202_() == null, unit.m_5448_() != null && unit.m_5448_().m_6084_(),
                    unit.m_20280_(hull), radius, free > 0)
                    && !boarder.tacz_sewv$isBoarding(); // already boarding under another order
            if (!eligible) continue;
            boarder.tacz_sewv$setMountTargetId(hull.m_19879_());
            boarder.tacz_sewv$setPassengerOnly(false); // any seat will do
            boarder.tacz_sewv$setBoardCleared(false);
            boarder.tacz_sewv$setBoarding(true);
            ordered.add(id);
            stillComing++;
            free--;
        }
        // newTarget is false because a target already ended the recall above. The timeout runs
        // from startedAt, not armedAt.
        if (CarrierRules.recallDone(stillComing, now, startedAt, SewvConfig.CARRIER_RECALL_TIMEOUT_TICKS.get(), false)) {
            end(level);
            return false;
        }
        return true;
    }

    /** Cancels live orders and resets. */
    public void abort(Level level) {
        // An ARMED state has issued no orders, so resetting is enough.
        if (phase == Phase.RECALLING) cancelOrders(level);
        reset();
    }

    /** The owning goal stopped: end a live recall. */
    public void onGoalStop(Level level) {
        // A recall that is only ARMED survives the goal stopping.
        if (phase == Phase.RECALLING) end(level);
    }

    private void end(Level level) {
        // cancelOrders() must run before reset() because it compares riders against hullId.
        cancelOrders(level);
        reset();
    }

    private boolean originGone(Level level) {
        Entity e = level.m_6815_(originId);
        // The origin counts as gone if its id no longer resolves, or if it is dead or removed.
        return e == null || !e.m_6084_() || e.m_213877_();
    }

    /** Only affects riders whose boarding flag is still owned by this order. */
    private void cancelOrders(Level level) {
        for (int id : ordered) {
            // Units already mounted, or now headed for another hull, keep their state.
            if (level.m_6815_(id) instanceof AbstractUnit unit && unit.m_20202_() == null
                    && ((IVehicleBoarder) unit).tacz_sewv$getMountTargetId() == hullId) {
                ((IVehicleBoarder) unit).tacz_sewv$setBoarding(false);
                ((IVehicleBoarder) unit).tacz_sewv$setMountTargetId(-1);
            }
        }
    }

    private void reset() {
        phase = Phase.IDLE;
        originId = -1;
        hullId = -1;
        squad.clear();
        ordered.clear();
    }
}
