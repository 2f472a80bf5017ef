/*
 * Adds plain fields to each unit that the six bridge interfaces read and write through a cast, so
 * goals and handlers share order state on the unit itself. Most accessors just get or set one
 * field. The escort setter folds every negative id to -1, and isEscorting tests against that -1.
 * Boolean fields start false and id fields start at -1, so a newly made unit holds no orders.
 */
package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.bridge.ICaptureOrder;
import com.ralreza.tacz_sewv.bridge.IEntrenched;
import com.ralreza.tacz_sewv.bridge.IEscort;
import com.ralreza.tacz_sewv.bridge.IMortarCrew;
import com.ralreza.tacz_sewv.bridge.ITowRecovery;
import com.ralreza.tacz_sewv.bridge.IVehicleBoarder;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Order state every SEM unit carries: the boarding plan, the escort target, and the capture,
 * entrenchment, mortar-crew and tow-recovery tasks.
 */
@Mixin(AbstractUnit.class)
public abstract class MixinUnitOrderState
        implements IVehicleBoarder, IEscort, ICaptureOrder, IEntrenched, IMortarCrew, ITowRecovery {

    /**
     * -1 means no hull to mount. The escort and mortar target ids use -1 the same way.
     */
    @Unique private int tacz_sewv$mountTargetId = -1;
    /**
     * Java's default of false means a new unit is neither boarding nor passenger-only.
     */
    @Unique private boolean tacz_sewv$boarding;
    @Unique private boolean tacz_sewv$passengerOnly;
    @Unique private boolean tacz_sewv$boardCleared;
    /**
     * isEscorting relies on this -1, so the starting value must stay -1 and not 0.
     */
    @Unique private int tacz_sewv$escortTargetId = -1;
    @Unique private boolean tacz_sewv$captureOrder;
    @Unique private boolean tacz_sewv$entrenched;
    @Unique private int tacz_sewv$mortarTargetId = -1;
    @Unique private boolean tacz_sewv$towingRecovery;

    @Override public int     tacz_sewv$getMountTargetId()            { return tacz_sewv$mountTargetId; }
    /**
     * Unlike the escort setter, this stores any id as given; a value such as -5 stays -5.
     */
    @Override public void    tacz_sewv$setMountTargetId(int id)      { tacz_sewv$mountTargetId = id; }
    @Override public boolean tacz_sewv$isBoarding()                  { return tacz_sewv$boarding; }
    @Override public void    tacz_sewv$setBoarding(boolean b)        { tacz_sewv$boarding = b; }
    @Override public boolean tacz_sewv$isPassengerOnly()             { return tacz_sewv$passengerOnly; }
    @Override public void    tacz_sewv$setPassengerOnly(boolean b)   { tacz_sewv$passengerOnly = b; }
    @Override public void    tacz_sewv$setBoardCleared(boolean b)    { tacz_sewv$boardCleared = b; }

    @Override public int  tacz_sewv$getEscortTargetId()       { return tacz_sewv$escortTargetId; }
    /**
     * Any negative id clears the escort; EscortGoal writes 0xFFFF_FFFF, which is -1.
     */
    @Override public void tacz_sewv$setEscortTargetId(int id) { tacz_sewv$escortTargetId = id < 0 ? -1 : id; }
    /**
     * True for any id of 0 or more. Because the setter normalises, setEscortTargetId(-5) stores -1
     * and this returns false.
     */
    @Override public boolean tacz_sewv$isEscorting()          { return tacz_sewv$escortTargetId != -1; }

    @Override public boolean sewv$hasCaptureOrder()           { return tacz_sewv$captureOrder; }
    @Override public boolean sewv$isEntrenched()              { return tacz_sewv$entrenched; }
    @Override public void    sewv$setEntrenched(boolean e)    { tacz_sewv$entrenched = e; }
    @Override public int     sewv$getMortarTargetId()         { return tacz_sewv$mortarTargetId; }
    @Override public boolean tacz_sewv$isTowingRecovery()     { return tacz_sewv$towingRecovery; }
}
