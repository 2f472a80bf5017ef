package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.heli.HeliRuntime;
import com.ralreza.tacz_sewv.heli.IFlightDynamics;
import com.ralreza.tacz_sewv.wing.WingRuntime;

import javax.annotation.Nullable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Flight state every SBW hull carries for our rotor and wing flight models: their runtimes, the
 * flight mode, and the roll the client last drew.
 */
@Mixin(VehicleEntity.class)
public abstract class MixinVehicleFlightDynamics implements IFlightDynamics {

    @Unique @Nullable private HeliRuntime tacz_sewv$heliRuntime;
    @Unique @Nullable private WingRuntime tacz_sewv$wingRuntime;
    /**
     * NONE until a flight model reports a mode.
     */
    @Unique private int tacz_sewv$flightMode = IFlightDynamics.NONE;
    /**
     * Long.MIN_VALUE means no roll was recorded; the roll is then not read.
     */
    @Unique private float tacz_sewv$clientRoll = Float.NaN;
    @Unique private long tacz_sewv$clientRollTime = Long.MIN_VALUE;

    @Override public HeliRuntime sewv$heliRuntime()             { return tacz_sewv$heliRuntime; }
    @Override public void sewv$setHeliRuntime(HeliRuntime rt)   { tacz_sewv$heliRuntime = rt; }
    @Override public WingRuntime sewv$wingRuntime()             { return tacz_sewv$wingRuntime; }
    @Override public void sewv$setWingRuntime(WingRuntime rt)   { tacz_sewv$wingRuntime = rt; }
    @Override public int  sewv$flightMode()                     { return tacz_sewv$flightMode; }
    @Override public void sewv$setFlightMode(int mode)          { tacz_sewv$flightMode = mode; }
    @Override public float sewv$clientRoll()                    { return tacz_sewv$clientRoll; }
    @Override public void sewv$setClientRoll(float roll)        { tacz_sewv$clientRoll = roll; }
    @Override public long sewv$clientRollTime()                 { return tacz_sewv$clientRollTime; }
    @Override public void sewv$setClientRollTime(long t)        { tacz_sewv$clientRollTime = t; }
}
