package com.ralreza.tacz_sewv.wing.physics;

/**
 * Steady, wings-level equilibrium.
 *
 * Level flight at constant speed has, per axis, <i>no</i> linear acceleration:
 * x → T·cos α − D − W·sin γ = 0, y → T·sin α + L − W·cos γ = 0. These determine
 * the equilibrium angle of attack α and the thrust T for a given airspeed and
 * climb angle; the elevator deflection that holds that attitude, and the throttle
 * that provides that thrust, are then read off the pitch moment and the engine.
 */
public final class WingTrim {

    /** Throttle is measured against {@link Propulsion#maxThrust}. */
    public record Result(double alpha, double elevator, double throttle, boolean liftOk) {
        /** Trimmable within full elevator travel and the throttle range. */
        public boolean feasible() {
            return liftOk && Math.abs(elevator) <= 1.0 && throttle >= 0.0 && throttle <= 1.0;
        }
    }

    private WingTrim() {}

    /**
     * Equilibrium for steady climb angle {@code gammaClimb} (0 = level). Iterates the
     * α/T fixed point, solving α by bisection on the lift curve on each pass. If the
     * lift the climb demands exceeds what is available just below stall,
     * {@code liftOk} is false and α is pinned there.
     */
    public static Result solve(
            WingAirframe af, double gravity, double airDensity, double speed,
            double gammaClimb, double flap, double gear01, double brake01
    ) {
        // Dynamic pressure times wing area.
        final double q = 0.5 * airDensity * speed * speed * af.area;
        final double weight = af.mass * gravity;
        final double tAvail = Propulsion.maxThrust(af, speed);

        double alpha = 0.0;
        double thrust = 0.0;
        boolean liftOk = true;

        // Alpha is capped half a degree below stall, so neither the bisection nor the pinned value
        // ever reaches the stall angle itself.
        final double alphaHi = af.alphaStall - StrictMath.toRadians(0.5);
        final double alphaLo = StrictMath.toRadians(-15.0);

        // Alpha and thrust depend on each other through T·sin α and the drag at α, so the two are
        // iterated 40 times, starting from zero thrust.
        for (int it = 0; it < 40; it++) {
            // This is the rearranged y balance: the lift coefficient still needed once the thrust
            // component along the lift axis carries part of the weight.
            final double clNeed = (weight * StrictMath.cos(gammaClimb) - thrust * StrictMath.sin(alpha)) / q;

            if (AeroModel.cl(af, alphaHi, flap) < clNeed) {
                liftOk = false;
                alpha  = alphaHi;
            } else {
                double lo = alphaLo, hi = alphaHi;
                // Bisection assumes cl rises with alpha across the bracket; if clNeed is below cl
                // at −15°, alpha settles at that lower bound.
                for (int k = 0; k < 60; k++) {
                    final double m = 0.5 * (lo + hi);
                    if (AeroModel.cl(af, m, flap) < clNeed) lo = m; else hi = m;
                }
                alpha = 0.5 * (lo + hi);
                liftOk = true;
            }

            final double drag = q * AeroModel.cd(af, alpha, flap, gear01, brake01, false);
            // This is the rearranged x balance: T = (D + W·sin γ) / cos α.
            thrust = (drag + weight * StrictMath.sin(gammaClimb)) / StrictMath.cos(alpha);
        }

        final double alphaMeas = Math.max(-Math.PI / 2.0, Math.min(Math.PI / 2.0, alpha));
        // This is the deflection that zeroes the pitch moment cm0 + cmAlpha·α + cmDe·δ.
        final double elevator  = -(af.cm0 + af.cmAlpha * alphaMeas) / af.cmDe;
        // With no available thrust the throttle is infinite, so feasible() and topSpeed both
        // reject the point.
        final double throttle  = tAvail > 0.0 ? thrust / tAvail : Double.POSITIVE_INFINITY;

        return new Result(alpha, elevator, throttle, liftOk);
    }

    /**
     * Top speed: the highest level speed whose trim has enough lift and needs no more
     * than full throttle, found by bisection between 1.05× the stall speed and 400.
     */
    public static double topSpeed(WingAirframe af, double gravity, double airDensity) {
        double lo = AeroModel.stallSpeed(af, gravity, airDensity, 0.0) * 1.05;
        double hi = 400.0;
        // This assumes slower speeds pass and faster ones fail; if none passes, 1.05 × stall speed
        // is returned.
        for (int k = 0; k < 80; k++) {
            final double m = 0.5 * (lo + hi);
            final Result r = solve(af, gravity, airDensity, m, 0.0, 0.0, 0.0, 0.0);
            if (r.liftOk() && r.throttle() <= 1.0) lo = m; else hi = m;
        }
        return lo;
    }
}
