/*
 * Adds level-of-detail fields to each SEM unit and exposes them through ILodUnit for UnitLod to
 * read and write; no logic runs here. Tier and stamp change together through one setter, while the
 * wake deadline and wake target id are set separately.
 */
package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.bridge.ILodUnit;
import com.ralreza.tacz_sewv.entity.ai.support.UnitLodPolicy;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** AI level-of-detail state every SEM unit carries for {@code UnitLod}. */
@Mixin(AbstractUnit.class)
public abstract class MixinUnitLodState implements ILodUnit {

    /**
     * A unit starts at full detail until UnitLod assigns it a tier.
     */
    @Unique private byte tacz_sewv$lodTier = UnitLodPolicy.FULL;
    /**
     * Starts at 0 and is only written together with the tier.
     */
    @Unique private long tacz_sewv$lodStamp;
    /**
     * Long.MIN_VALUE: never woken.
     */
    @Unique private long tacz_sewv$lodWakeUntil = Long.MIN_VALUE;
    /**
     * -1 until a wake target id is stored.
     */
    @Unique private int  tacz_sewv$lodWakeTargetId = -1;

    @Override public byte sewv$lodTier()          { return tacz_sewv$lodTier; }
    @Override public long sewv$lodStamp()         { return tacz_sewv$lodStamp; }
    /**
     * Writes tier and stamp together, so neither is changed without the other.
     */
    @Override public void sewv$setLod(byte tier, long stamp) {
        tacz_sewv$lodTier = tier;
        tacz_sewv$lodStamp = stamp;
    }
    @Override public long sewv$lodWakeUntil()             { return tacz_sewv$lodWakeUntil; }
    @Override public void sewv$setLodWakeUntil(long t)    { tacz_sewv$lodWakeUntil = t; }
    @Override public int  sewv$lodWakeTargetId()          { return tacz_sewv$lodWakeTargetId; }
    @Override public void sewv$setLodWakeTargetId(int id) { tacz_sewv$lodWakeTargetId = id; }
}
