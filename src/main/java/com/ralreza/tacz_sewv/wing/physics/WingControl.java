package com.ralreza.tacz_sewv.wing.physics;

/**
 * One sample of pilot input or autopilot output. Surfaces are normalised:
 * throttle and flap in [0,1]; elevator, aileron and rudder in [-1,1].
 */
public final class WingControl {
    /** Power command in [0,1]. */
    public double throttle;
    /**
     * WingPhysics.step clamps this to [-1,1] and scales it by degradedAuthority when degraded.
     */
    public double elevator;
    public double aileron;
    public double rudder;
    /** Flap target in [0,1]; the actuator slews toward it over the airframe's flap time. */
    public double flap;
    /** Brake target in [0,1]; the actuator slews toward it over the airframe's brake time. */
    public double brake;
    /** Raw brake demand. */
    public double brakeCmd;
    /** True = gear commanded down; the gear position is a {@link WingState} property. */
    public boolean gearDown;
    /** False = engine commanded OFF; throttle is forced to idle. */
    public boolean engineOn = true;

    /** Centre the control surfaces (keep power, flap, gear). */
    public void neutral() {
        // Throttle, flap, brake, brakeCmd, gearDown and engineOn are left as they are.
        elevator = aileron = rudder = 0.0;
    }
}
