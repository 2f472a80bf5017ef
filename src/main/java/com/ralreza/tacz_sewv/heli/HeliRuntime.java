package com.ralreza.tacz_sewv.heli;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

/**
 * One unit-flown helicopter session, kept on the hull ({@link IFlightDynamics}) while its pilot's
 * drive goal runs: who flies it, in which mode, and whether a firing run is under way.
 */
public final class HeliRuntime {
    public final int pilotId;
    /** Flown as a troop transport: no firing runs. */
    public final boolean transport;
    private boolean firingRun;

    public HeliRuntime(int pilotId, boolean transport) {
        this.pilotId = pilotId;
        this.transport = transport;
    }

    /** The pilot is still the hull's first passenger on a hull that is not a wreck. */
    public boolean ownedBy(VehicleEntity hull) {
        return !hull.isWreck() && hull.m_146895_() != null && hull.m_146895_().m_19879_() == pilotId;
    }

    public boolean firingRun() {
        return firingRun;
    }

    public void setFiringRun(boolean firingRun) {
        this.firingRun = firingRun && !transport;
    }
}
