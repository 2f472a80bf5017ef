package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.bridge.IEntrenched;
import com.ralreza.tacz_sewv.bridge.IVehicleBoarder;
import com.ralreza.tacz_sewv.bridge.IVehiclePatrol;
import com.ralreza.tacz_sewv.command.quick.GearSearchTracker;
import com.ralreza.tacz_sewv.command.quick.MinefieldTracker;
import com.ralreza.tacz_sewv.command.quick.scavenge.ScavengeTracker;
import com.ralreza.tacz_sewv.debug.SewvDiag;
import com.ralreza.tacz_sewv.fpas.SignalTasks;

import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** Drops a unit's standing tasks when a new order takes over. */
public final class OrderStandDown {
    private OrderStandDown() {}

    /** Ends cover hold, suppression, timed cease-fire, minefield, gear search, scavenge, signal
     *  task, patrol/search, flight order and entrenchment; the order itself is left to the caller. */
    public static void clearForNewOrder(PmcUnitEntity pmc, String reason) {
        boolean had = hasStandingTask(pmc);
        CoverHoldOrders.clear(pmc);
        SuppressOrders.clear(pmc);
        TimedCeaseFire.clear(pmc);
        MinefieldTracker.release(pmc);
        GearSearchTracker.release(pmc);
        ScavengeTracker.release(pmc);
        SignalTasks.clear(pmc);
        PatrolSupport.clear(pmc);
        FlightOrders.clear(pmc);
        EntrenchSupport.clear(pmc);
        ((IEntrenched) pmc).sewv$setEntrenched(false);
        if (had) SewvDiag.command("unit {} stands down ({})", pmc.m_19879_(), reason);
    }

    /** Everything of {@link #clearForNewOrder}, plus the target, crew claims, boarding and the
     *  formation (a downed leader hands its group on). */
    public static void clearAll(PmcUnitEntity pmc, String reason) {
        clearForNewOrder(pmc, reason);
        pmc.m_6710_(null);
        pmc.setAttackTargetId(-1);
        MortarSupport.releaseClaim(pmc);
        Type63Support.release(pmc);
        IVehicleBoarder b = (IVehicleBoarder) pmc;
        b.tacz_sewv$setBoarding(false);
        b.tacz_sewv$setMountTargetId(-1);
        FormationSubjects.onDowned(pmc);
    }

    public static boolean hasStandingTask(PmcUnitEntity pmc) {
        return CoverHoldOrders.has(pmc)
                || SuppressOrders.active(pmc, pmc.m_9236_().m_46467_()) != null
                || TimedCeaseFire.has(pmc)
                || MinefieldTracker.isLaying(pmc)
                || GearSearchTracker.isSearching(pmc)
                || ScavengeTracker.isScavenging(pmc)
                || SignalTasks.has(pmc)
                || ((IVehiclePatrol) pmc).sewv$isPatrolling()
                || ((IEntrenched) pmc).sewv$isEntrenched();
    }
}
