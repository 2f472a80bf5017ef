package com.ralreza.tacz_sewv.wing.control;

import com.ralreza.tacz_sewv.heli.physics.McPose;
import com.ralreza.tacz_sewv.wing.guidance.WingReference;
import com.ralreza.tacz_sewv.wing.physics.AeroModel;
import com.ralreza.tacz_sewv.wing.physics.Propulsion;
import com.ralreza.tacz_sewv.wing.physics.WingAirframe;
import com.ralreza.tacz_sewv.wing.physics.WingControl;
import com.ralreza.tacz_sewv.wing.physics.WingEnv;
import com.ralreza.tacz_sewv.wing.physics.WingState;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Fixed-wing guidance and control law: tracks a {@link WingReference}
 * from the vehicle state and writes {@link WingControl}.
 *
 * <p>Law stack:
 * <ol>
 *   <li>Longitudinal: total-energy control — the energy-balance loop
 *       sets the flight-path command, the total-energy loop sets
 *       throttle.</li>
 *   <li>Lateral: L1 path following → bank command; yaw from the
 *       coordinated-turn rate plus a yaw damper. NOSE_AIM references
 *       steer the nose onto the aim direction instead.</li>
 *   <li>Attitude → body-rate commands with alpha and load-factor
 *       limiting and rate clamps.</li>
 *   <li>Moment demand → surface deflections by inverting the model
 *       coefficients about the current dynamic pressure.</li>
 * </ol>
 *
 * <p>Allocation-free on the flypath path: scratch vectors and rotations
 * held here.
 */
public final class WingController {

    // ---- Envelope guard constants ----
    private static final double GAMMA_CLIMB_MAX = StrictMath.toRadians(30);
    private static final double GAMMA_DESCENT_MAX = StrictMath.toRadians(30);
    private static final double UNDERSPEED = 1.2;  // V < 1.2·vStall → underspeed
    private static final double SPEED_FLOOR = 1.25;
    private static final double QBAR_FLOOR = 0.5;

    // ---- Controller bandwidths / geometry ----
    private static final double VDOT_TAU = 0.100;  // measurement LPF (s)
    private static final double L1_MIN = 20.0;     // m — minimum L1 distance

    // ---- Baseline law constants ----
    /** Bank command per radian of lateral aim error. */
    private static final double AIM_BANK_GAIN = 2.5;
    /** Roll-attitude gain relative to the attitude bandwidth. */
    public static final double ROLL_ATT = 1.2;

    // ---- Integrator limits ----
    private static final double GAMMA_I_MAX = 0.25;
    private static final double THROTTLE_I_MAX = 0.40;

    /**
     * Must match the sub-step length in WingCore.integrate. The filter coefficient, the derivative
     * and both integrators assume 1/120 s.
     */
    private static final double H = 1.0 / 120.0;

    private final WingAirframe af;
    private final double g;
    private final double rho;
    private final double vStall;
    private final double qbarFloor;

    // ---- Gains & state ----
    private final double aVdot;
    private final double kE, kEi, kB, kBi, tt;

    private double thrI, gamI;
    private double vPrev = Double.NaN;
    private double vDotF;

    /** Anti-windup back-calculation on both integrators. */
    public boolean antiWindup = true;

    // ---- Published for diagnostics ----
    public double phiCmd, thetaCmd, gammaCmd, speedCmd;
    public boolean alphaLimited, nLimited, underspeed, throttleSaturated;

    // ---- Scratch (no per-tick allocation) ----
    private final Quaterniond qInv = new Quaterniond();
    private final Vector3d va = new Vector3d(), tmp = new Vector3d();

    public WingController(WingAirframe af, double g, double rho) {
        this.af = af;
        this.g = g;
        this.rho = rho;
        this.vStall = AeroModel.stallSpeed(af, g, rho, 0.0);
        // Dynamic-pressure floor for control authority: half the
        // dynamic pressure at stall speed.
        this.qbarFloor = 0.25 * rho * vStall * vStall;

        // Discrete first-order lag: 1 − exp(−(1/120)/0.1) ≈ 0.080 per step.
        this.aVdot = 1 - StrictMath.exp(-H / VDOT_TAU);
        this.kE = 1.0;
        this.kEi = 0.5 * af.bwTecs;
        this.kB = 1.0;
        this.kBi = 0.3 * af.bwTecs;
        // The back-calculation time constant is the inverse of the energy bandwidth. For example,
        // bwTecs 0.5 gives 2 s.
        this.tt = 1.0 / af.bwTecs;
    }

    public double stallSpeed() {
        return vStall;
    }

    /**
     * With vPrev set to NaN, the next step seeds it from the current airspeed, so the filtered
     * derivative restarts at zero instead of spiking.
     */
    public void reset() {
        gamI = 0;
        thrI = 0;
        vPrev = Double.NaN;
        vDotF = 0;
    }

    private static double clamp(double x, double lo, double hi) {
        return x < lo ? lo : (x > hi ? hi : x);
    }

    /** Compute controls from reference + state; writes into {@code u}. */
    public void step(WingReference r, WingState s,
                     WingEnv env, WingControl u) {
        // ---- Frames & rates ----
        McPose.Euler e = McPose.toEuler(s.q, null);
        // Negated so that positive theta pairs with positive gamma in thetaCmd = gammaCmd +
        // alphaCmd.
        double theta = -StrictMath.toRadians(e.pitchDeg());
        double phi = StrictMath.toRadians(e.rollDeg());
        qInv.set(s.q).conjugate();
        // Air-relative velocity in body axes. Body z is the nose axis, as alpha, beta and the aim
        // errors assume.
        qInv.transform(tmp.set(s.v).sub(env.wind()), va);
        double vAir = Math.max(va.length(), 0.1);
        double alpha = StrictMath.atan2(-va.y, va.z);
        double beta = StrictMath.asin(clamp(-va.x / vAir, -1, 1));
        // Flight-path angle from the AIR velocity.
        double airY = s.v.y - env.wind().y();
        double gamma = StrictMath.asin(clamp(airY / vAir, -1, 1));
        // Ground climb rate, not air climb rate. Both energy loops compare against this.
        double hdot = s.v.y; // ground climb rate for the energy loops
        if (Double.isNaN(vPrev)) vPrev = vAir;
        vDotF += aVdot * ((vAir - vPrev) / H - vDotF);
        vPrev = vAir;

        // Body rates: roll, pitch, yaw.
        double p = s.w.z;
        double q = -s.w.x;
        double rr = -s.w.y;

        double qbar = 0.5 * rho * vAir * vAir;
        // Control authority is computed at no less than qbarFloor.
        double qbarE = Math.max(qbar, qbarFloor);
        double weight = af.mass * g;
        double tMax = Math.max(Propulsion.maxThrust(af, vAir), 1.0);

        // Envelope ceilings from the available lift.
        double nAvail = Math.min(af.nMax,
                AeroModel.cl(af, af.alphaMax, s.flap) * qbar * af.area / weight);
        // Example: nAvail 2 gives acos(0.5) = 60°.
        double bankLimit = (nAvail > 1.0)
                ? Math.min(af.bankMax, StrictMath.acos(1.0 / nAvail)) : 0.0;
        // A coordinated turn at rate ω needs tan φ = ωV/g. For example, 0.3 rad/s at 50 m/s gives
        // about 57°.
        bankLimit = Math.min(bankLimit,
                StrictMath.atan(af.turnRateMax * vAir / g));

        underspeed = vAir < UNDERSPEED * vStall;
        if (underspeed) bankLimit = Math.min(bankLimit, 0.5 * af.bankMax);

        // ---- Height error ----
        double dh = r.p().y() - s.p.y;

        double vRef = r.v().length();
        double pCmd, qCmd, rCmd;
        double hdotDem, vdotDem;
        // A NOSE_AIM reference without an aim direction is flown by path following.
        if (r.mode() == WingReference.Mode.NOSE_AIM && r.aim() != null) {
            // Nose aim: angular errors of the aim direction in the body
            // frame.
            //   - aim above/below the nose → pitch-rate demand
            //   - aim right/left of the nose → bank, then coordinated
            //     turn (psiDot = g·tanφ / V) rotates the nose onto it
            Vector3d ab = qInv.transform(new Vector3d(r.aim()), new Vector3d());
            // This branch allocates two vectors per call. The flypath branch does not.
            double epsUp = StrictMath.atan2(ab.y, ab.z);
            double epsRight = StrictMath.atan2(-ab.x, ab.z);
            phiCmd = clamp(AIM_BANK_GAIN * epsRight, -bankLimit, bankLimit);
            double psiDot = g * StrictMath.tan(phi) / vAir;
            pCmd = af.bwAtt * ROLL_ATT * (phiCmd - phi);
            qCmd = af.bwAtt * epsUp + psiDot * StrictMath.sin(phi);
            rCmd = af.bwAtt * epsRight * StrictMath.cos(phi) + psiDot * StrictMath.cos(phi);
            // Hold the current climb rate; track the reference speed.
            speedCmd = Math.max(vRef, SPEED_FLOOR * vStall);
            // Holding the present climb rate leaves the flight-path integrator untouched in this
            // mode.
            hdotDem = hdot;
            vdotDem = clamp(af.bwTecs * (speedCmd - vAir), -0.3 * g, 0.3 * g);
            double wh = 0.0, wv = 1.0;
            gammaCmd = gamma;
            thetaCmd = theta + epsUp;
        } else {
        // Path direction from the reference velocity, falling back to
        // the ground track or the heading.
        double tx = r.v().x(), tz = r.v().z();
        double tn = StrictMath.sqrt(tx * tx + tz * tz);
        double gx = s.v.x, gz = s.v.z;
        double vg = StrictMath.sqrt(gx * gx + gz * gz);
        // When the reference has under 1 m/s horizontal velocity, the track falls back to the
        // ground track, or to the heading below 1 m/s ground speed.
        if (tn < 1.0) {
            tx = vg > 1.0 ? gx : -StrictMath.sin(StrictMath.toRadians(e.yawDeg()));
            tz = vg > 1.0 ? gz : StrictMath.cos(StrictMath.toRadians(e.yawDeg()));
            tn = StrictMath.sqrt(tx * tx + tz * tz);
        }
        tx /= tn;
        tz /= tn;
        double dx = s.p.x - r.p().x(), dz = s.p.z - r.p().z();
        double along = dx * tx + dz * tz;
        double rx = -tz, rz = tx;
        // Signed perpendicular distance from the reference line; its sign flips the bank direction
        // through eta.
        double xtrack = dx * rx + dz * rz;
        // Example: period 20 s, damping 0.75, 50 m/s gives 20·0.75·50/π ≈ 239 m.
        double l1 = Math.max(L1_MIN,
                af.l1Period * af.l1Zeta * Math.max(vg, vStall) / Math.PI);
        // The aim point lies on the path one L1 distance from the aircraft. Beyond L1 off track,
        // it is the abeam point.
        double ahead = Math.abs(xtrack) < l1
                ? StrictMath.sqrt(l1 * l1 - xtrack * xtrack) : 0.0;
        double aimX = r.p().x() + tx * (along + ahead);
        double aimZ = r.p().z() + tz * (along + ahead);
        double wx = aimX - s.p.x, wz = aimZ - s.p.z;
        // L1 angle between the ground track and the line to the aim point.
        double hx = vg > 1.0 ? gx / vg : tx, hz = vg > 1.0 ? gz / vg : tz;
        double eta = StrictMath.atan2(-hz * wx + hx * wz, hx * wx + hz * wz);
        // Clamped to ±90° so a heading away from the aim point still gets full lateral demand and
        // does not reverse.
        eta = clamp(eta, -Math.PI / 2, Math.PI / 2);

        double vgEff = Math.max(vg, vStall);
        // Example: 50 m/s, η 30°, L1 239 m gives ≈ 10.5 m/s², which commands atan(10.5/9.81) ≈ 47°
        // of bank before limiting.
        double aLat = 2.0 * vgEff * vgEff * StrictMath.sin(eta) / l1;
        // Lateral acceleration feedforward, weighted by closeness to the
        // path and alignment with it.
        double ffWeight = Math.max(0, 1.0 - Math.abs(xtrack) / l1)
                * Math.max(0, hx * tx + hz * tz);
        aLat += ffWeight * (r.a().x() * rx + r.a().z() * rz);
        phiCmd = clamp(StrictMath.atan(aLat / g), -bankLimit, bankLimit);

        // Speed command: reference corrected by the along-track error.
        double base = Math.max(vRef, SPEED_FLOOR * vStall);
        // Being ahead of the reference point slows the command. For example, bwTecs 0.5 and 20 m
        // ahead takes 5 m/s off.
        speedCmd = clamp(base - af.bwTecs * 0.5 * along, SPEED_FLOOR * vStall, af.vMax);
        // Keep within ×0.75/×1.25 of the base speed.
        if (base > 1) speedCmd = clamp(speedCmd, 0.75 * base, 1.25 * base);
        // The final clamp wins over the ±25% bracket, so 1.25·vStall and vMax always hold.
        speedCmd = clamp(speedCmd, SPEED_FLOOR * vStall, af.vMax);

            // Vertical: reference climb rate plus height-error feedback,
            // limited by the descent angle and the climb the excess
            // thrust allows.
        double drag = qbar * af.area * dragCoeff(s, weight, qbar, gamma, phi);
            // Always allows at least 2% climb, even with no excess thrust.
            double sinClimb = clamp((tMax - drag) / weight, 0.02,
                    StrictMath.sin(GAMMA_CLIMB_MAX));
            // Example: bwTecs 0.5 and 10 m below the reference adds 5 m/s to the climb demand.
            hdotDem = clamp(r.v().y() + af.bwTecs * dh,
                    -vAir * StrictMath.sin(GAMMA_DESCENT_MAX),
                    vAir * sinClimb);
            vdotDem = clamp(af.bwTecs * (speedCmd - vAir), -0.3 * g, 0.3 * g);
            // Energy balance weights: when underspeed, the speed demand
            // dominates and the height demand is dropped.
            double wh = underspeed ? 0.0 : 1.0, wv = underspeed ? 2.0 : 1.0;
        // Energy balance g·ḣ − V·V̇: the flight path trades height against speed, and the weights
        // pick which side counts.
        double bDem = wh * g * hdotDem - wv * vAir * vdotDem;
        double bNow = wh * g * hdot - wv * vAir * vDotF;
        double gv = g * vAir;
        double gUnsat = bDem / gv + kB * (bDem - bNow) / gv + gamI;
        // Asymmetric limit on the flight-path command.
        double gSat = clamp(gUnsat, -GAMMA_DESCENT_MAX,
                StrictMath.asin(sinClimb) + StrictMath.toRadians(5));
        // Without antiWindup the integrator is neither back-calculated nor bounded.
        gamI += H * kBi * (bDem - bNow) / gv;
        if (antiWindup) gamI = clamp(
                gamI + H * (gSat - gUnsat) / tt, -GAMMA_I_MAX, GAMMA_I_MAX);
        gammaCmd = gSat;
        // Pitch loop via the normal-load law (turn tilt + vertical accel).
        double cosPhi = Math.max(StrictMath.cos(phi), 0.2);
        // nz follows the flight-path angle error.
        double gammaDot = af.bwAtt * (gammaCmd - gamma);
        double nCmd = (StrictMath.cos(gamma) + vAir * gammaDot / g) / cosPhi;
        // The upper bound is at least 1 g, even when the available lift is lower.
        nCmd = clamp(nCmd, af.nMin, Math.max(1, nAvail));

        // The floored dynamic pressure keeps the required lift coefficient bounded at low
        // airspeed.
        double clNeed = nCmd * weight / (qbarE * af.area);
        double alphaCmd = (clNeed - af.cl0 - af.flapCl * s.flap) / af.clAlpha;
        // Set before clamping, and only for the upper limit.
        alphaLimited = alphaCmd > af.alphaMax;
        alphaCmd = clamp(alphaCmd, -0.6 * af.alphaMax, af.alphaMax);
        thetaCmd = gammaCmd + alphaCmd;

        // ---- Pitch-rate demand: nz feedforward + α loop ----
        double psiDot = g * StrictMath.tan(phi) / vAir;
        // ---- Roll loop ----
        pCmd = af.bwAtt * ROLL_ATT * (phiCmd - phi);
        qCmd = (g / vAir) * (nCmd - StrictMath.cos(gamma) * StrictMath.cos(phi))
                + 2.0 * af.bwAtt * (alphaCmd - alpha);
        rCmd = psiDot * StrictMath.cos(phi) * StrictMath.cos(theta);
        }

        // Yaw damper on sideslip.
        rCmd += af.yawDamper * af.bwAtt * beta;

        // ---- Throttle: total-energy loop ----
        double eDem = g * hdotDem + vAir * vdotDem;
        double eNow = g * hdot + vAir * vDotF;
        double drag = qbar * af.area * dragCoeff(s, weight, qbar, gamma, phi);
        // Required thrust feedforward: drag plus climb and acceleration.
        double tReq = drag + weight * clamp(hdotDem / vAir, -1, 1)
                + af.mass * vdotDem;
        // Converts a specific energy-rate error to a throttle fraction: m·Ė / V is a force, and
        // dividing by tMax makes it a fraction of full thrust.
        double perE = af.mass / (vAir * tMax);
        double thrUnsat = tReq / tMax + kE * perE * (eDem - eNow) + thrI;
        double thr = clamp(thrUnsat, 0, 1);
        thrI += H * kEi * perE * (eDem - eNow);
        if (antiWindup) thrI = clamp(thrI + H * (thr - thrUnsat) / tt,
                -THROTTLE_I_MAX, THROTTLE_I_MAX);
        // Exact comparison: true whenever the clamp changed the value.
        throttleSaturated = thr != thrUnsat;
        u.throttle = thr;

        // Overspeed brake: above vMax, or with throttle at zero or in
        // NOSE_AIM, when the airspeed exceeds the speed command by the
        // mode's margin.
        boolean dive = r.mode() == WingReference.Mode.NOSE_AIM;
        // The margin is 1 m/s in NOSE_AIM. Otherwise speedCmd is used only with the throttle at
        // zero, with a 2 m/s margin. vMax counts in every mode.
        double over = Math.max(vAir - af.vMax, thr <= 0.0 || dive
                ? vAir - speedCmd - (dive ? 1.0 : 2.0) : 0.0);
        // Ramps to full brake at 6 m/s over (3 m/s gives 0.5). The commanded brake acts as a
        // floor.
        u.brake = Math.max(u.brakeCmd, clamp(over / 6.0, 0, 1));

        // ---- Envelope guards ----
        // 1. pitch-rate: cannot drive α past its limits.
        double alphaFloor = -0.6 * af.alphaMax;
        // These limits let the alpha error close at 2·bwAtt but never command beyond the alpha
        // bounds.
        qCmd = Math.min(qCmd, 2.0 * af.bwAtt * (af.alphaMax - alpha));
        qCmd = Math.max(qCmd, 2.0 * af.bwAtt * (alphaFloor - alpha));
        // 2. load factor: limit the pitch rate when nz leaves its limits.
        nLimited = false;
        if (s.nz > af.nMax) {
            // Relative to the present pitch rate, so an overload always lowers q below its current
            // value.
            qCmd = Math.min(qCmd, q - af.bwAtt * (s.nz - af.nMax) * g / vAir);
            nLimited = true;
        } else if (s.nz < af.nMin) {
            qCmd = Math.max(qCmd, q + af.bwAtt * (af.nMin - s.nz) * g / vAir);
            nLimited = true;
        }
        // 3. body-rate clamps.
        pCmd = clamp(pCmd, -af.rateRoll, af.rateRoll);
        qCmd = clamp(qCmd, -af.ratePitch, af.ratePitch);
        rCmd = clamp(rCmd, -af.rateYaw, af.rateYaw);

        // ---- Moment demand → surfaces about current qbar ----
        double vn = Math.max(vAir, 3.0);
        double pHat = p * af.span / (2 * vn);
        double qHat = q * af.chord / (2 * vn);
        double rHat = rr * af.span / (2 * vn);
        // The floored dynamic pressure bounds the surface commands at low airspeed.
        double qsb = qbarE * af.area * af.span;
        double qsc = qbarE * af.area * af.chord;
        // Degraded airframe: demand more deflection by the inverse of
        // the reduced authority.
        double auth = s.degraded ? af.degradedAuthority : 1.0;

        double alphaM = clamp(alpha, -Math.PI / 2, Math.PI / 2);
        // Moment demand from the rate errors plus rest damping, then
        // inverted through the model's moment coefficients.
        double mRoll = af.iz * af.bwRate * (pCmd - p) + af.restDamping * af.iz * p;
        double mPitch = af.ix * af.bwRate * (qCmd - q) + af.restDamping * af.ix * q;
        double mYaw = af.iy * af.bwRate * (rCmd - rr) + af.restDamping * af.iy * rr;

        // Each axis solves coefficient = static terms + damping term + control derivative·δ for δ,
        // then saturates at ±1.
        u.aileron = clamp((mRoll / qsb - af.clBeta * beta - af.clp * pHat) / af.clDa / auth, -1, 1);
        u.elevator = clamp((mPitch / qsc - af.cm0 - af.cmAlpha * alphaM - af.cmq * qHat) / af.cmDe / auth, -1, 1);
        u.rudder = clamp((mYaw / qsb - af.cnBeta * beta - af.cnr * rHat) / af.cnDr / auth, -1, 1);
    }

    private double dragCoeff(WingState s, double weight, double qbar,
                             double gamma, double phi) {
        // Lift coefficient for weight·cos γ in a banked turn, with the same dynamic-pressure and
        // cos φ floors as the pitch law.
        double cl = StrictMath.cos(gamma) * weight / (Math.max(qbar, qbarFloor) * af.area
                * Math.max(StrictMath.cos(phi), 0.2));
        return af.cd0 + af.inducedK * cl * cl + af.flapCd * s.flap
                + af.gearCd * s.gear + af.brakeCd * s.brake;
    }
}
