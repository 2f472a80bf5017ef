// Stand-in for the SBW mod's EngineType (not served by any registry).
package com.atsuishio.superbwarfare.data.vehicle.subdata;

/** How a vehicle moves. */
public enum EngineType {
    EMPTY,
    WHEEL,
    TRACK,
    SHIP,
    HELICOPTER,
    AIRCRAFT,
    AIRSHIP,
    FIXED;

    /** Vehicles that leave the ground. */
    public boolean flies() {
        return this == HELICOPTER || this == AIRCRAFT || this == AIRSHIP;
    }
}
