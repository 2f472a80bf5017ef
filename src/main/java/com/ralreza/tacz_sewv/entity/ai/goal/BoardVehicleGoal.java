package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IVehicleBoarder;
import com.ralreza.tacz_sewv.compat.NpcVehicleOverrides;
import com.ralreza.tacz_sewv.crew.VehicleAccessLive;
import com.ralreza.tacz_sewv.entity.ai.support.PmcDownedSupport;
import com.ralreza.tacz_sewv.item.LockItem;
import com.ralreza.tacz_sewv.order.OrderFailure;
import com.ralreza.tacz_sewv.order.OrderReport;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Carries out the {@link IVehicleBoarder} boarding plan on an SBW hull: walk to it and mount,
 * moving a passenger-only boarder off the driver's seat. A hull that is gone, wrecked, full,
 * locked, refused or not reached in time drops the plan, reported to a PMC's owner.
 */
public class BoardVehicleGoal extends Goal {
    /** Mount within this distance (blocks). */
    private static final double MOUNT_DISTANCE = 5.0;
    /** Once the path has ended, mount within this squared distance (wide hulls). */
    private static final double NAV_STUCK_DISTANCE_SQ = 36.0;
    /** A walk longer than this (ticks) fails as unreachable. */
    private static final int MAX_BOARDING_TICKS = 200;
    private static final int REPATH_INTERVAL = 10;

    private final AbstractUnit unit;
    private VehicleEntity target;
    private int boardingTicks;

    public BoardVehicleGoal(AbstractUnit unit) {
        this.unit = unit;
        // MOVE: a boarding plan outranks the walks of the order goals registered after it.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    private IVehicleBoarder boarder() {
        return (IVehicleBoarder) unit;
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_() || PmcDownedSupport.isDowned(unit)) return false;
        if (!boarder().tacz_sewv$isBoarding() || unit.m_20202_() != null) return false;
        int id = boarder().tacz_sewv$getMountTargetId();
        Entity e = id == -1 ? null : unit.m_9236_().m_6815_(id);
        // Other hulls (LV) are boarded by their own goal.
        if (!(e instanceof VehicleEntity v)) return false;
        if (!v.m_6084_() || v.isWreck()) {
            cancel(v.isWreck() ? OrderFailure.VEHICLE_WRECKED : OrderFailure.VEHICLE_GONE);
            return false;
        }
        if (v.m_20197_().size() >= v.getMaxPassengers()) {
            cancel(OrderFailure.VEHICLE_FULL);
            return false;
        }
        target = v;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return !PmcDownedSupport.isDowned(unit) && boarder().tacz_sewv$isBoarding() && unit.m_20202_() == null
                && target != null && target.m_6084_() && !target.isWreck();
    }

    @Override
    public void m_8056_() {
        boardingTicks = 0;
        unit.m_21573_().m_5624_(target, 1.0);
    }

    @Override
    public void m_8037_() {
        if (target == null) return;
        if (VehicleAccessLive.deniesMount(unit, target) || LockItem.isLocked(target)
                || NpcVehicleOverrides.refusesNpcRiders(target)) {
            cancel(OrderFailure.VEHICLE_NOT_OWNED);
            return;
        }
        if (++boardingTicks > MAX_BOARDING_TICKS) {
            cancel(OrderFailure.UNREACHABLE);
            return;
        }
        if (target.m_20197_().size() >= target.getMaxPassengers()) {
            cancel(OrderFailure.VEHICLE_FULL);
            return;
        }
        unit.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double distSq = unit.m_20280_(target);
        boolean idle = unit.m_21573_().m_26571_();
        if (distSq <= MOUNT_DISTANCE * MOUNT_DISTANCE || idle && distSq <= NAV_STUCK_DISTANCE_SQ) {
            mount();
        } else if (idle && boardingTicks % REPATH_INTERVAL == 0) {
            unit.m_21573_().m_5624_(target, 1.0);
        }
    }

    /** Rides the hull; a passenger-only boarder leaves the driver's seat for a free one. */
    private void mount() {
        boolean passengerOnly = boarder().tacz_sewv$isPassengerOnly();
        if (!unit.m_20329_(target)) return;
        if (passengerOnly && target.getSeatIndex(unit) == 0) {
            int free = -1;
            for (int i = 1; i < target.getMaxPassengers() && free < 0; i++) {
                if (target.getNthEntity(i) == null) free = i;
            }
            if (free < 0 || !target.changeSeat(unit, free)) {
                unit.m_8127_();
                cancel(OrderFailure.VEHICLE_FULL);
                return;
            }
        }
        clearOrder();
        unit.m_21573_().m_26573_();
    }

    @Override
    public void m_8041_() {
        unit.m_21573_().m_26573_();
        boardingTicks = 0;
    }

    private void clearOrder() {
        boarder().tacz_sewv$setBoarding(false);
        boarder().tacz_sewv$setMountTargetId(-1);
        boarder().tacz_sewv$setPassengerOnly(false);
        boarder().tacz_sewv$setBoardCleared(false);
    }

    private void cancel(OrderFailure reason) {
        clearOrder();
        target = null;
        if (unit instanceof PmcUnitEntity pmc) {
            UUID owner = pmc.getOwnerUUID();
            if (owner != null) OrderReport.fail(unit.m_9236_().m_46003_(owner), reason, unit);
        }
    }
}
