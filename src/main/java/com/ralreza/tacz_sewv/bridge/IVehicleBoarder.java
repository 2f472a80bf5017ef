package com.ralreza.tacz_sewv.bridge;

/** The boarding plan of a unit: the hull to mount and how. */
public interface IVehicleBoarder {
    /** Entity id of the hull to mount; -1 means none. */
    int tacz_sewv$getMountTargetId();
    void tacz_sewv$setMountTargetId(int id);

    boolean tacz_sewv$isBoarding();
    void tacz_sewv$setBoarding(boolean boarding);

    /** Whether the unit may take only a passenger seat. */
    boolean tacz_sewv$isPassengerOnly();
    void tacz_sewv$setPassengerOnly(boolean passengerOnly);

    /** Whether the hull was cleared for this unit to board. */
    void tacz_sewv$setBoardCleared(boolean cleared);
}
