package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.bridge.IPmcDowned;

import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Downed state every PMC carries: the server flag, the flag shown to every side, the death deadline. */
@Mixin(PmcUnitEntity.class)
public abstract class MixinPmcDownedState implements IPmcDowned {

    @Unique private boolean tacz_sewv$downed;
    @Unique private boolean tacz_sewv$downedSynced;
    /**
     * Long.MAX_VALUE: no deadline, so a unit that is not downed never reaches it.
     */
    @Unique private long tacz_sewv$downedDeadline = Long.MAX_VALUE;

    @Override public boolean sewv$isDowned()                 { return tacz_sewv$downed; }
    @Override public boolean sewv$isDownedSynced()           { return tacz_sewv$downedSynced; }
    @Override public void    sewv$setDownedSynced(boolean b) { tacz_sewv$downedSynced = b; }
    @Override public long    sewv$downedDeadline()           { return tacz_sewv$downedDeadline; }
}
