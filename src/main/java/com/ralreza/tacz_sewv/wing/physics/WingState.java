package com.ralreza.tacz_sewv.wing.physics;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * The complete integrator state of one airframe.
 */
public final class WingState {

    /**
     * step() never moves an engine out of FAILED.
     */
    public enum Engine { OFF, RUN, FAILED } // RUN->OFF = dead-stick glide; FAILED is entered when degraded

    /** World position (Y up). */
    public final Vector3d p = new Vector3d();
    /** World velocity. */
    public final Vector3d v = new Vector3d();
    /** Body->world rotation, canonical hemisphere w >= 0. */
    public final Quaterniond q = new Quaterniond();
    /** Body rates about body x, y, z, rad/s. */
    public final Vector3d w = new Vector3d();

    public double throttle;       // power command [0,1] as currently spooled
    public double flap;           // flap position [0,1] as currently slewed (0 = Up)
    public double brake;          // brake position [0,1] as currently slewed
    /**
     * Starts fully down.
     */
    public double gear = 1.0;     // actuator position 0 = up ... 1 = down
    /**
     * Subtracting a finite burn leaves infinity, so the default never runs out.
     */
    public double fuel = Double.POSITIVE_INFINITY; // infinite by default
    public Engine engine = Engine.RUN;
    public boolean degraded;

    // ---- telemetry outputs (refreshed every step) ----
    public double alpha, beta;    // radians
    public double airspeed;       // air-relative m/s
    public double thrust;
    public double cl, cd;
    /**
     * Body-y aerodynamic and thrust force divided by weight.
     */
    public double nz;             // normal load factor before gravity

    /**
     * A deep copy of the full integrator state; the vectors and rotation are not shared.
     */
    public WingState copy() {
        // Every field must be copied here; a field added to the class but not here falls back to
        // its initial value in the copy.
        WingState copy = new WingState();
        copy.p.set(p);
        copy.v.set(v);
        copy.q.set(q);
        copy.w.set(w);
        copy.throttle = throttle;
        copy.flap = flap;
        copy.brake = brake;
        copy.gear = gear;
        copy.fuel = fuel;
        copy.engine = engine;
        copy.degraded = degraded;
        copy.alpha = alpha;
        copy.beta = beta;
        copy.airspeed = airspeed;
        copy.thrust = thrust;
        copy.cl = cl;
        copy.cd = cd;
        copy.nz = nz;
        return copy;
    }
}
