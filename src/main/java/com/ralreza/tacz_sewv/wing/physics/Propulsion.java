package com.ralreza.tacz_sewv.wing.physics;

/**
 * Unified propulsion model: every engine answers "what force (N) do you produce at
 * forward airspeed V and commanded throttle T?" One equation, two capability
 * curves:
 *
 * <pre>
 *   jet:  thrust = T · STATIC_THRUST · max(0, 1 + thrustSpeedK · V)
 *   prop: thrust = T · min(STATIC_THRUST, η · POWER / max(V, 1))
 * </pre>
 *
 * <p>Turbojet thrust varies linearly with airspeed through thrustSpeedK; a
 * propeller's is bounded by the available power divided by speed.
 */
public final class Propulsion {

    private Propulsion() {}

    /** Forward force in newtons at throttle ∈ [0,1] and forward airspeed (m/s). */
    public static double thrust(WingAirframe af, double thr, double v) {
        // Zero or negative throttle gives no thrust, never reverse thrust.
        if (thr <= 0.0) return 0.0;
        if (af.prop) {
            // Below 1 m/s the divisor is held at 1, so standstill thrust stays finite and
            // staticThrust caps it. Example: η 0.8 and 100 kW at 40 m/s give 2000 N.
            return thr * Math.min(af.staticThrust, af.propEfficiency * af.power / Math.max(v, 1.0));
        }
        // A negative thrustSpeedK thins thrust to zero at V = −1/K, and never below zero.
        return thr * af.staticThrust * Math.max(0.0, 1.0 + af.thrustSpeedK * v);
    }

    /** Thrust available at full throttle. */
    public static double maxThrust(WingAirframe af, double v) {
        return thrust(af, 1.0, v);
    }
}
