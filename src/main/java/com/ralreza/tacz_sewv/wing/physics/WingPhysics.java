package com.ralreza.tacz_sewv.wing.physics;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Integrates one airframe from a control sample. Body axes: +x right, +y up,
 * +z forward; α = atan2(airUp, airFwd), β = asin(airSide/V).
 */
public final class WingPhysics {

    /** Fixed integration step in seconds. */
    public static final double H = 1.0 / 120.0;

    /** Minimum airspeed for rate normalisation. */
    private static final double V_NORM_MIN = 3.0;
    /** Full-throttle fuel burn multiplier. */
    public static final double SBW_FULL_POWER = 3.0;

    private final WingAirframe af;
    private final double fuelPerSecondFull;
    private final double aSpool, aGear, aFlap, aBrake;

    // scratch (single-threaded per instance)
    private final Quaterniond qInv = new Quaterniond();
    private final Quaterniond dq = new Quaterniond();
    private final Vector3d va = new Vector3d();
    private final Vector3d force = new Vector3d();
    private final Vector3d torque = new Vector3d();
    private final Vector3d tmp = new Vector3d();

    public WingPhysics(WingAirframe af, double energyCostRate) {
        this.af = af;
        // 20 game ticks per second
        this.fuelPerSecondFull = 20.0 * energyCostRate * SBW_FULL_POWER;
        this.aSpool = lag(af.spool);
        this.aGear = rate(af.gearTime);
        this.aFlap = rate(af.flapTime);
        this.aBrake = rate(af.brakeTime);
    }

    public WingAirframe airframe() {
        return af;
    }

    // ---------- actuator / numeric helpers ----------

    private static double lag(double tau) {
        // Per-step fraction of the remaining gap closed by a first-order lag; a non-positive time
        // constant means instant response. Example: a spool of 1 s gives about 0.0083 per step.
        return tau <= 0.0 ? 1.0 : 1.0 - StrictMath.exp(-H / tau);
    }

    private static double rate(double fullTravel) {
        // Fraction of full travel per step. A gearTime of 3 s gives 1/360, so 360 steps move the
        // gear fully.
        return fullTravel <= 0.0 ? 1.0 : H / fullTravel;
    }

    /** Slew {@code x} toward {@code target} by at most {@code step} (unit full travel). */
    private static double slew(double x, double target, double step) {
        // Never overshoots the target.
        return x < target ? Math.min(target, x + step) : Math.max(target, x - step);
    }

    private static double clamp(double x, double lo, double hi) {
        return x < lo ? lo : (x > hi ? hi : x);
    }

    // ---------- the step ----------

    public void step(WingState s, WingControl u, WingEnv env) {
        // Order matters: degradation forces FAILED first, and nothing here leaves FAILED. A
        // running engine stops when commanded off or out of fuel, and restarts only when commanded
        // on with fuel left.
        if (s.degraded) s.engine = WingState.Engine.FAILED;
        if (s.engine == WingState.Engine.RUN && (!u.engineOn || s.fuel <= 0)) s.engine = WingState.Engine.OFF;
        if (s.engine == WingState.Engine.OFF && u.engineOn && s.fuel > 0) s.engine = WingState.Engine.RUN;
        boolean running = s.engine == WingState.Engine.RUN;

        // ---- actuators ----
        s.throttle += aSpool * ((running ? clamp(u.throttle, 0, 1) : 0.0) - s.throttle);
        s.gear = slew(s.gear, u.gearDown ? 1.0 : 0.0, aGear);
        s.flap = slew(s.flap, clamp(u.flap, 0, 1), aFlap);
        s.brake = slew(s.brake, clamp(u.brake, 0, 1), aBrake);

        // ---- air-relative kinematics ----
        qInv.set(s.q).conjugate();
        // The conjugate of the unit body-to-world rotation maps world vectors into body axes.
        qInv.transform(tmp.set(s.v).sub(env.wind()), va); // velocity-minus-wind in body axes
        double vAir = va.length();
        double uS = va.z;      // forward
        double vS = -va.x;     // lateral
        double wS = -va.y;     // vertical
        // α spans (−π, π], so flying tail-first gives |α| above π/2.
        double alpha = StrictMath.atan2(wS, uS);
        // Guarded at near-zero airspeed, and clamped because rounding can push the ratio past ±1.
        double beta = vAir > 1e-6 ? StrictMath.asin(clamp(vS / vAir, -1, 1)) : 0.0;

        // body rates: roll, pitch, yaw
        double p = s.w.z;
        double q = -s.w.x;
        double r = -s.w.y;

        double qbar = 0.5 * env.rho() * vAir * vAir;
        double qs = qbar * af.area;
        // The floor keeps the nondimensional rates finite at standstill. Example: p = 1 rad/s and
        // span 10 m at rest give pHat = 10/6 ≈ 1.67.
        double vn = Math.max(vAir, V_NORM_MIN);
        double pHat = p * af.span / (2.0 * vn);
        double qHat = q * af.chord / (2.0 * vn);
        double rHat = r * af.span / (2.0 * vn);

        double auth = s.degraded ? af.degradedAuthority : 1.0;
        double de = clamp(u.elevator, -1, 1) * auth;
        double da = clamp(u.aileron, -1, 1) * auth;
        double dr = clamp(u.rudder, -1, 1) * auth;

        double cl = AeroModel.cl(af, alpha, s.flap);
        // Windmill drag applies whenever the engine is not running, whether OFF or FAILED.
        double cd = AeroModel.cd(af, alpha, s.flap, s.gear, s.brake, !running);
        double cy = af.cyBeta * beta;

        // ---- forces ----
        double thrust = Propulsion.thrust(af, s.throttle, vAir);
        force.set(0, 0, thrust); // body frame: thrust along body forward
        if (vAir > 1e-6) {
            // drag directly opposes the air-relative velocity (body axes): −qS·CD·V̂_a
            double ix = va.x / vAir, iy = va.y / vAir, iz = va.z / vAir;
            force.add(-qs * cd * ix, -qs * cd * iy, -qs * cd * iz);
            // lift along body up with its airflow-parallel component removed
            double lx = -iy * ix, ly = 1.0 - iy * iy, lz = -iy * iz;
            double ln = StrictMath.sqrt(lx * lx + ly * ly + lz * lz);
            if (ln > 1e-6) {
                double k = qs * cl / ln;
                force.add(k * lx, k * ly, k * lz);
            }
            force.x -= qs * cy; // sideforce
        }
        // Taken before the rotation to world axes and before gravity, so it is body-y force
        // divided by weight.
        double nz = force.y / (af.mass * env.g()); // load factor before gravity
        s.q.transform(force);
        force.y -= af.mass * env.g();

        // ---- moments ----
        double alphaM = clamp(alpha, -Math.PI / 2, Math.PI / 2);
        double cRoll = af.clBeta * beta + af.clp * pHat + af.clDa * da;
        double cPitch = af.cm0 + af.cmAlpha * alphaM + af.cmq * qHat + af.cmDe * de;
        double cYaw = af.cnBeta * beta + af.cnr * rHat + af.cnDr * dr;
        double mRoll = qs * af.span * cRoll;
        double mPitch = qs * af.chord * cPitch;
        double mYaw = qs * af.span * cYaw;
        // body moment vector: x = −pitch, y = −yaw, z = roll
        torque.set(-mPitch, -mYaw, mRoll);
        // damping toward zero spin on body rates, and gyroscopic ω×(I·ω), per axis
        torque.x -= af.restDamping * af.ix * s.w.x;
        torque.y -= af.restDamping * af.iy * s.w.y;
        torque.z -= af.restDamping * af.iz * s.w.z;
        double ixx = af.ix, iyy = af.iy, izz = af.iz;
        double wx = s.w.x, wy = s.w.y, wz = s.w.z;
        // Components of ω×(I·ω), subtracted in the update below following Euler's rotation
        // equations.
        double gx = wy * (izz * wz) - wz * (iyy * wy);
        double gy = wz * (ixx * wx) - wx * (izz * wz);
        double gz = wx * (iyy * wy) - wy * (ixx * wx);

        // ---- integrate ----
        s.v.fma(H / af.mass, force);              // world velocity (force already world)
        s.w.add(H * (torque.x - gx) / ixx, H * (torque.y - gy) / iyy, H * (torque.z - gz) / izz);
        s.p.fma(H, s.v);
        dq.set(s.w.x, s.w.y, s.w.z, 0.0);         // q̇ = ½·q⊗ω
        // Body rates multiply on the right, and the product is written into dq.
        s.q.mul(dq, dq);
        // Explicit Euler step on the quaternion, then normalised to remove drift.
        s.q.set(s.q.x + H * 0.5 * dq.x, s.q.y + H * 0.5 * dq.y, s.q.z + H * 0.5 * dq.z, s.q.w + H * 0.5 * dq.w)
                .normalize();
        // q and −q are the same rotation; the flip keeps w ≥ 0 as WingState documents.
        if (s.q.w < 0) { s.q.set(-s.q.x, -s.q.y, -s.q.z, -s.q.w); } // canonical hemisphere

        // Burn follows the spooled throttle and floors at zero, and infinite fuel stays infinite.
        // An empty tank stops the engine on the next step.
        if (running) s.fuel = Math.max(0.0, s.fuel - H * fuelPerSecondFull * s.throttle);

        // outputs
        s.alpha = alpha;
        s.beta = beta;
        s.airspeed = vAir;
        s.thrust = thrust;
        s.cl = cl;
        s.cd = cd;
        s.nz = nz;
    }
}
