/*
 * Adds acquisition bookkeeping fields to every unit and exposes them through IAcquisition as plain
 * getters and setters. The LOS ring is the only member with logic: it is built on first request.
 */
package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.bridge.IAcquisition;
import com.ralreza.tacz_sewv.entity.ai.sensor.SemLosCache;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Per-unit acquisition bookkeeping exposed through {@link IAcquisition}: the
 * acquired target id, its ready and last-seen stamps, the scan cache, and the
 * lazily created LOS cache ring.
 */
@Mixin(AbstractUnit.class)
public abstract class MixinUnitAcquisitionState implements IAcquisition {

    /**
     * The sentinels -1 and Long.MIN_VALUE mean "no target yet" and "never". Callers comparing
     * stamps against game time therefore see them as long past.
     */
    @Unique private int  tacz_sewv$acqTargetId = -1;
    @Unique private long tacz_sewv$acqReadyAt  = Long.MIN_VALUE;
    @Unique private long tacz_sewv$acqLastSeen = Long.MIN_VALUE;
    /**
     * Stored untyped, so the caller decides the cache's type and casts it on read.
     */
    @Unique private Object tacz_sewv$scanCache;
    @Unique private long[] tacz_sewv$losCache;

    @Override public int  sewv$getAcqTargetId()        { return tacz_sewv$acqTargetId; }
    @Override public void sewv$setAcqTargetId(int id)  { tacz_sewv$acqTargetId = id; }
    @Override public long sewv$getAcqReadyAt()         { return tacz_sewv$acqReadyAt; }
    @Override public void sewv$setAcqReadyAt(long t)   { tacz_sewv$acqReadyAt = t; }
    @Override public long sewv$getAcqLastSeen()        { return tacz_sewv$acqLastSeen; }
    @Override public void sewv$setAcqLastSeen(long t)  { tacz_sewv$acqLastSeen = t; }
    @Override public Object sewv$getScanCache()        { return tacz_sewv$scanCache; }
    @Override public void   sewv$setScanCache(Object c){ tacz_sewv$scanCache = c; }

    @Override
    public long[] sewv$losCache() {
        // Built lazily, so units never asked for line of sight allocate no ring. Later calls
        // return the same array.
        if (tacz_sewv$losCache == null) tacz_sewv$losCache = SemLosCache.newRing();
        return tacz_sewv$losCache;
    }
}
