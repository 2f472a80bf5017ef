package com.ralreza.tacz_sewv.bridge;

/** The mortar a unit crews. */
public interface IMortarCrew {
    /** Entity id of the crewed mortar's target; -1 means none. */
    int sewv$getMortarTargetId();
}
