package com.ralreza.tacz_sewv.bridge;

/**
 * Suppression-pressure storage of a hull, and the last living attacker that landed a heavy hit.
 * Implemented on every SBW vehicle by {@code MixinVehicleHullPressure}.
 */
public interface IHullPressure {
    float sewv$getPressureRaw();
    void sewv$setPressureRaw(float value);

    /** Game time of the stored pressure; Long.MIN_VALUE when never set. */
    long sewv$getPressureStamp();
    void sewv$setPressureStamp(long t);

    /** Game time of the last heavy hit; Long.MIN_VALUE when none landed. */
    long sewv$getHeavyAttackStamp();

    /** Entity id of the last heavy attacker; -1 when none. */
    int sewv$getHeavyAttackerId();
    void sewv$setHeavyAttacker(int id, long stamp);
}
