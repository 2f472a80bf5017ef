package com.ralreza.tacz_sewv.compat.lv;

import com.ralreza.tacz_sewv.bridge.IVehicleBoarder;
import com.ralreza.tacz_sewv.crew.VehicleAccessLive;
import com.ralreza.tacz_sewv.entity.ai.support.PmcDownedSupport;
import com.ralreza.tacz_sewv.order.OrderFailure;
import com.ralreza.tacz_sewv.order.OrderReport;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;

/**
 * Vanilla {@code Goal} that walks a unit with a board order to the ordered LV vehicle and mounts it.
 *
 * <p>It reads the board state kept on {@link IVehicleBoarder} ({@code tacz_sewv$isBoarding} / target id /
 * passenger-only) and resolves the target from the entity id. Failures (hull gone, wrecked, full, not owned,
 * unreachable) clear the order and are reported to a PMC's owner.
 */
final class LvBoardGoal extends Goal {
    /**
     * Compared squared: 5.0 gives 25.0, against 36.0 for the stuck range.
     */
    private static final double MOUNT_DISTANCE = 5.0;
    /** Within this squared range, a unit whose navigation has finished mounts instead of walking on. */
    private static final double NAV_STUCK_DISTANCE_SQ = 6.0 * 6.0;
    /** Abort the walk after this many ticks so an unreachable hull fails in bounded time. */
    private static final int MAX_BOARDING_TICKS = 200;
    /**
     * Repath only on ticks divisible by this, and only once navigation has finished.
     */
    private static final int REPATH_INTERVAL = 10;

    private final AbstractUnit unit;
    private AbstractVehicle target;
    private int boardingTicks;

    LvBoardGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    private IVehicleBoarder boarder() {
        // Every unit given this goal must implement IVehicleBoarder, or this cast throws.
        return (IVehicleBoarder) unit;
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_() || !LvCompat.aiEnabled()) {
            return false;
        }
        // A downed PMC does not start boarding.
        if (PmcDownedSupport.isDowned(unit)) return false;
        // No order, or already riding something: nothing to do.
        if (!boarder().tacz_sewv$isBoarding() || unit.m_20202_() != null) {
            return false;
        }
        int mountId = boarder().tacz_sewv$getMountTargetId();
        // -1 means no target.
        if (mountId == -1) {
            return false;
        }
        // An id that no longer resolves to an AbstractVehicle returns false but leaves the order
        // set. It is tried again on later checks.
        Entity e = unit.m_9236_().m_6815_(mountId);
        if (!(e instanceof AbstractVehicle v)) {
            return false;
        }
        if (!LvHulls.isCrewable(v)) {
            // The hull is wrecked or no longer crewable: fail with a reason and drop the order.
            cancel(v.isDestroyed() ? OrderFailure.VEHICLE_WRECKED : OrderFailure.VEHICLE_GONE);
            return false;
        }
        if (!LvHulls.hasFreeSeat(v)) {
            // No seat to take: report rather than walk to the hull.
            cancel(OrderFailure.VEHICLE_FULL);
            return false;
        }
        // target is set only when every check passed.
        target = v;
        return true;
    }

    @Override
    public boolean m_8045_() {
        // A downed PMC stops boarding.
        if (PmcDownedSupport.isDowned(unit)) return false;
        // Mounting makes m_20202_() non-null, so a successful mount ends the goal here.
        return boarder().tacz_sewv$isBoarding() && unit.m_20202_() == null
                && target != null && LvHulls.isCrewable(target);
    }

    @Override
    public void m_8056_() {
        // The counter restarts on every start, so the 200-tick limit applies per attempt.
        boardingTicks = 0;
        unit.m_21573_().m_5624_(target, 1.0);
    }

    @Override
    public void m_8037_() {
        if (target == null) return;
        // Ownership is re-checked each tick because it can change after the walk began.
        if (VehicleAccessLive.deniesMount(unit, target)) {
            cancel(OrderFailure.VEHICLE_NOT_OWNED);
            return;
        }
        // Pre-increment: the cancel fires on the 201st tick, about 10 seconds at 20 ticks per
        // second.
        if (++boardingTicks > MAX_BOARDING_TICKS) {
            cancel(OrderFailure.UNREACHABLE);
            return;
        }
        // A seat may have filled while walking.
        if (!LvHulls.hasFreeSeat(target)) {
            cancel(OrderFailure.VEHICLE_FULL);
            return;
        }
        unit.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double distSq = unit.m_20280_(target);
        // Mount within reach, or a little further out once navigation has stopped short of a wide hull.
        boolean inRange = distSq <= MOUNT_DISTANCE * MOUNT_DISTANCE || (unit.m_21573_().m_26571_()
                && distSq <= NAV_STUCK_DISTANCE_SQ);
        if (inRange) {
            mount();
        } else if (unit.m_21573_().m_26571_() && boardingTicks % REPATH_INTERVAL == 0) {
            unit.m_21573_().m_5624_(target, 1.0);
        }
    }

    /** Ride the target. A passenger-only boarder that lands in the driver seat moves to a free non-driver
     *  seat, or dismounts and fails the order when there is none. On success the order is cleared. */
    private void mount() {
        // Read before riding, because clearOrder resets it.
        boolean passengerOnly = boarder().tacz_sewv$isPassengerOnly();
        // A refused ride keeps the order, so later ticks retry until the tick limit cancels.
        if (!unit.m_20329_(target)) {
            return;
        }
        // Seat 0 is the driver seat.
        if (passengerOnly && LvHulls.seatIndexOf(target, unit) == 0) {
            int seat = LvHulls.firstFreeNonDriverSeat(target);
            // A negative index means no free non-driver seat. The range check keeps changeSeat to
            // valid seats.
            if (seat < 0 || seat >= target.seats.size() || !target.changeSeat(unit, seat)) {
                // The boarder leaves the driver seat before the order fails.
                unit.m_8127_();
                cancel(OrderFailure.VEHICLE_FULL);
                return;
            }
        }
        clearOrder();
        // Navigation stops so the unit doesn't keep walking once seated.
        unit.m_21573_().m_26573_();
    }

    @Override
    public void m_8041_() {
        unit.m_21573_().m_26573_();
        boardingTicks = 0;
    }

    /** Free the boarder from the board order. */
    private void clearOrder() {
        boarder().tacz_sewv$setBoarding(false);
        boarder().tacz_sewv$setMountTargetId(-1);
        boarder().tacz_sewv$setPassengerOnly(false);
        boarder().tacz_sewv$setBoardCleared(false);
    }

    /** Free the boarder and fail the order with {@code reason}, reported to the owner (silent when the
     *  PMC has no online owner). */
    private void cancel(OrderFailure reason) {
        clearOrder();
        // A null target makes m_8045_ false, which ends the goal.
        target = null;
        // Only a PMC has an owner to report to. Other units fail silently.
        if (!(unit instanceof PmcUnitEntity pmc)) {
            return;
        }
        UUID ownerId = pmc.getOwnerUUID();
        if (ownerId == null || !(unit.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // An owner who is offline resolves to null, and no report is sent.
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
        if (owner != null) {
            OrderReport.fail(owner, reason, unit);
        }
    }
}
