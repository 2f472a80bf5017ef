package com.ralreza.tacz_sewv.wing.physics;

/**
 * Stateless aerodynamic coefficient model for the flight simulator.
 *
 * <p>The lift/drag coefficients blend smoothly from the linear regime to a
 * flat-plate stalled regime using a single blending function, so that CL(α) and
 * CD(α) are continuous and bounded. The geometric family
 * (cl0, clAlpha, clPost, stallSharpness) is what makes a different airframe
 * produce a different CL(α).
 */
public final class AeroModel {

    private AeroModel() {}

    /** Blending weight σ(α) ∈ (0,1): 0 in linear regime, → 1 fully stalled. */
    public static double sigma(WingAirframe af, double alpha) {
        // Example: with m = 50 and a0 = 0.3 rad, σ(0) ≈ 2·e^-15, effectively zero.
        double m = af.stallSharpness, a0 = af.stallCentre;
        double em = StrictMath.exp(-m * (alpha - a0));
        double ep = StrictMath.exp( m * (alpha + a0));
        // This equals 1 − [em/(1+em)]·[ep/(1+ep)]. It is even in α, near 0 for |α| < a0 and near 1
        // beyond it on either side. Once m·(|α| + a0) passes about 709, one exponential is
        // infinite and the result is NaN.
        return (1.0 + em + ep) / ((1.0 + em) * (1.0 + ep));
    }

    /** Linear (attached-flow) lift coefficient. */
    public static double clLinear(WingAirframe af, double alpha, double flap) {
        return af.cl0 + af.clAlpha * alpha + af.flapCl * flap;
    }

    /** Total lift coefficient: linear blended onto a flat-plate post-stall line. */
    public static double cl(WingAirframe af, double alpha, double flap) {
        double s = sigma(af, alpha);
        // Flat-plate lift peaks at α = 45° and returns to zero at 90°.
        double plate = af.clPost * StrictMath.sin(2.0 * alpha);
        return (1.0 - s) * clLinear(af, alpha, flap) + s * plate;
    }

    /** Total drag coefficient: attached drag blended onto separated bluff-body drag (peaks at 90°). */
    public static double cd(WingAirframe af, double alpha, double flap, double gear, double brake, boolean windmill) {
        double s = sigma(af, alpha);
        double cll = clLinear(af, alpha, flap);
        double sa = StrictMath.sin(alpha);
        double attached = af.cd0 + af.inducedK * cll * cll;
        // Separated drag reaches its maximum of cd0 + 2 at α = 90°.
        double separated = af.cd0 + 2.0 * sa * sa;
        return (1.0 - s) * attached + s * separated + af.flapCd * flap + af.gearCd * gear + af.brakeCd * brake
                + (windmill ? af.windmillCd : 0.0);
    }

    // ---------- performance figures derived from the model ----------

    /** Peak lift coefficient over α ∈ [0, 45°] and the α at which it occurs. */
    public static double[] clMax(WingAirframe af, double flap) {
        // Starting at −∞ means the first sample always wins, so an all-negative curve still
        // reports its peak.
        double best = Double.NEGATIVE_INFINITY, at = 0;
        // 901 samples at 0.05° steps cover 0° to 45° inclusive; the returned α is in radians.
        for (int i = 0; i <= 900; i++) {
            double a = StrictMath.toRadians(0.05 * i);
            double c = cl(af, a, flap);
            if (c > best) { best = c; at = a; }
        }
        return new double[] { best, at };
    }

    /** Stall speed (m/s) in level flight at density rho: V = sqrt(2·m·g / (ρ·S·CLmax)). */
    public static double stallSpeed(WingAirframe af, double g, double rho, double flap) {
        // A non-positive CLmax makes the root NaN or infinite.
        return StrictMath.sqrt(2.0 * af.mass * g / (rho * af.area * clMax(af, flap)[0]));
    }

    /** Best-glide L/D and the α at which it occurs (below stall). */
    public static double[] bestGlide(WingAirframe af) {
        double bestLD = 0, at = 0;
        // Scans −5° to 20° in 0.05° steps and stops once α exceeds alphaStall. If no ratio is
        // positive, the result stays {0, 0}.
        for (int i = -100; i <= 400; i++) {
            double a = StrictMath.toRadians(0.05 * i);
            if (a > af.alphaStall) break;
            double ld = cl(af, a, 0) / cd(af, a, 0, 0, 0, false);
            if (ld > bestLD) { bestLD = ld; at = a; }
        }
        return new double[] { bestLD, at };
    }
}
