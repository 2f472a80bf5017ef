package com.ralreza.tacz_sewv.bridge;

/**
 * Per-unit acquisition state: the acquired target, its ready and last-seen stamps, the shared
 * scan cache and the line-of-sight cache ring. Implemented on every SEM unit by
 * {@code MixinUnitAcquisitionState}.
 */
public interface IAcquisition {
    /** -1 means no acquired target. */
    int sewv$getAcqTargetId();
    void sewv$setAcqTargetId(int id);

    /** Game time from which the acquired target may be engaged; Long.MIN_VALUE when never set. */
    long sewv$getAcqReadyAt();
    void sewv$setAcqReadyAt(long t);

    /** Game time the acquired target was last seen; Long.MIN_VALUE when never set. */
    long sewv$getAcqLastSeen();
    void sewv$setAcqLastSeen(long t);

    /** Opaque scan cache; only the code that stores it knows its type. */
    Object sewv$getScanCache();
    void sewv$setScanCache(Object cache);

    /** The line-of-sight cache ring, created on first use. */
    long[] sewv$losCache();
}
