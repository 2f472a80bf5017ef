package com.ralreza.tacz_sewv.bridge;

/** AI level-of-detail state of a unit, kept by {@code UnitLod}. */
public interface ILodUnit {
    byte sewv$lodTier();

    /** Game time the tier was assigned. */
    long sewv$lodStamp();
    void sewv$setLod(byte tier, long stamp);

    /** Game time until which the unit runs at full detail. */
    long sewv$lodWakeUntil();
    void sewv$setLodWakeUntil(long until);

    /** Entity id of the target that last woke the unit; -1 when none. */
    int sewv$lodWakeTargetId();
    void sewv$setLodWakeTargetId(int id);
}
