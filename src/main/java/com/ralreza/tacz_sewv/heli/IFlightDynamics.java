/*
 * Accessor interface through which rotor and fixed-wing aircraft entities keep their heli and wing
 * runtime objects, a flight mode of `NONE`, `PARKED` or `FLYING`, and a client roll angle with its
 * time.
 */
package com.ralreza.tacz_sewv.heli;

import com.ralreza.tacz_sewv.wing.WingRuntime;

/**
 * 旋翼與固定翼飛行器共用的實體欄位存取介面。
 *
 * <p>飛行模式取值為 {@link #NONE}、{@link #PARKED}、{@link #FLYING}。
 */
public interface IFlightDynamics {
    int NONE = 0;
    int PARKED = 1;
    int FLYING = 2;

    HeliRuntime sewv$heliRuntime();
    void sewv$setHeliRuntime(HeliRuntime rt);

    WingRuntime sewv$wingRuntime();
    void sewv$setWingRuntime(WingRuntime rt);

    int sewv$flightMode();
    void sewv$setFlightMode(int mode);

    float sewv$clientRoll();
    void sewv$setClientRoll(float roll);

    long sewv$clientRollTime();
    void sewv$setClientRollTime(long time);
}
