package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.bridge.IVehicleBoarder;

import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** Board orders for PMC units. */
public final class BoardOrders {
    private BoardOrders() {}

    /** Sends the unit to mount the hull, already cleared for it (no further permission check). */
    public static void issueCleared(PmcUnitEntity pmc, int hullId, boolean passengerOnly) {
        IVehicleBoarder b = (IVehicleBoarder) pmc;
        b.tacz_sewv$setMountTargetId(hullId);
        b.tacz_sewv$setPassengerOnly(passengerOnly);
        b.tacz_sewv$setBoardCleared(true);
        b.tacz_sewv$setBoarding(true);
        pmc.releaseMovementLock();
        pmc.resetCommanderGoalCooldown();
    }
}
