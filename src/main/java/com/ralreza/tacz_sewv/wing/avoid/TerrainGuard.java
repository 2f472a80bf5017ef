package com.ralreza.tacz_sewv.wing.avoid;

import com.ralreza.tacz_sewv.wing.guidance.WingReference;
import com.ralreza.tacz_sewv.wing.guidance.WingSituation;
import com.ralreza.tacz_sewv.wing.physics.AeroModel;
import com.ralreza.tacz_sewv.wing.physics.Propulsion;
import com.ralreza.tacz_sewv.wing.physics.WingAirframe;
import com.ralreza.tacz_sewv.wing.physics.WingState;

import org.joml.Vector3d;

/**
 * Terrain guard for the fixed-wing aircraft. Runs AFTER the procedure
 * stack and filters its reference: when the altitude a pull-out costs
 * would bring the aircraft within {@code MARGIN} of the terrain floor
 * ahead (within the pull-out look-ahead) or below, it replaces the
 * reference with a straight recovery climb, and hands control back once
 * the aircraft climbs above the highest floor in range plus
 * {@code CLEARANCE}.
 *
 * <p>Otherwise FLYPATH references are raised above a sloped clearance
 * floor built from the floor samples of {@link WingSituation}.
 */
public final class TerrainGuard {

    /** Recovery climb above the highest reachable floor. */
    public static final double CLEARANCE = 20.0;

    /** Reaction time (s) before the pull-out starts. */
    private static final double REACTION = 1.0;
    /** Fraction of the load limit used for the pull-out. */
    private static final double PULL_FRACTION = 0.6;
    private static final double MARGIN = 6.0; // ground standoff

    private final WingAirframe af;
    private final double g;
    /** Wings-level stall speed. */
    private final double vStall;

    private boolean recovering;

    public TerrainGuard(WingAirframe af, double g, double rho) {
        this.af = af;
        this.g = g;
        this.vStall = AeroModel.stallSpeed(af, g, rho, 0.0);
        // climbGradientAt reads af and g, so this call must stay after they are assigned.
        this.climbGradient = climbGradientAt(rho);
    }

    /** Guard currently forcing the recovery pull-up (diagnostics). */
    public boolean recovering() {
        return recovering;
    }

    /**
     * Altitude given away by a pull-out from {@code speed} at vertical
     * speed {@code vy}: the sink during the reaction time plus, when
     * descending, the height lost on the pull-out arc of radius
     * {@code V²/(g(N−1))}.
     */
    public static double pullOutDrop(WingAirframe af, double g, double speed, double vy) {
        double v = Math.max(speed, 1.0);
        double sinG = Math.max(-1, Math.min(1, vy / v));
        double gamma = StrictMath.asin(sinG);
        // At least 1.5 g, so n − 1 ≥ 0.5 and the radius stays finite and positive. The load limit
        // is capped at 4 before scaling: nMax 6 gives 2.4, nMax 2 gives 1.2, which is raised to
        // 1.5.
        double n = Math.max(1.5, PULL_FRACTION * Math.min(af.nMax, 4.0));
        // Example: v 50 m/s, g 9.81, n 2.4 gives 2500 / (9.81·1.4) ≈ 182 m.
        double radius = v * v / (g * (n - 1.0));
        // The reaction term counts only sink, never climb. At γ = −30° the arc costs radius·(1 −
        // cos 30°) ≈ 0.134·radius, about 24 m for the radius above.
        return (Math.max(0.0, -vy) * REACTION)
                + (gamma < 0 ? radius * (1.0 - StrictMath.cos(gamma)) : 0.0);
    }

    static double floorWithin(WingSituation sit, double rad) {
        double best = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < sit.floor.length; i++) {
            // Sample i lies at (i + 1)·floorStep, and one sample past rad is still included.
            // Returns −∞ when there are no samples.
            if ((i + 1) * sit.floorStep > rad + sit.floorStep) break;
            best = Math.max(best, sit.floor[i]);
        }
        return best;
    }

    /** Filter a reference each tick; always safe to call. */
    public WingReference apply(WingReference r, WingState s, WingSituation sit) {
        // Missing data clears any recovery in progress and passes the reference through unchanged.
        if (r == null || sit == null || sit.floor.length == 0) {
            recovering = false;
            return r;
        }
        // Floored at 1 m/s so the divisions by v and vh below stay finite.
        double v = Math.max(s.v.length(), 1.0);
        double vh = Math.max(StrictMath.sqrt(s.v.x * s.v.x + s.v.z * s.v.z), 1.0);
        double gamma = StrictMath.asin(Math.max(-1, Math.min(1, s.v.y / v)));
        double n = Math.max(1.5, PULL_FRACTION * Math.min(af.nMax, 4.0));
        double radius = v * v / (g * (n - 1.0));
        // Height lost before the pull-out completes, and the horizontal
        // distance covered meanwhile (reaction run plus the arc).
        double drop = pullOutDrop(af, g, v, s.v.y);
        double pullRange = (vh * REACTION) + (gamma < 0 ? radius * StrictMath.sin(-gamma) : 0.0);
        double look = Math.max(pullRange, vh * af.tRecover);

        boolean danger = false;
        for (int i = 0; i < sit.floor.length; i++) {
            double d = (i + 1) * sit.floorStep;
            if (d > look + sit.floorStep) break;
            // Predicted height at distance d: start from the pull-out loss, then add climb gained
            // over d/vh only when climbing. Descent is already counted in drop.
            double yAt = s.p.y - drop + Math.max(0.0, s.v.y) * (d / vh);
            if (yAt < sit.floor[i] + MARGIN) {
                danger = true;
                break;
            }
        }
        // An infinite groundBelow means there is no ground sample, so the check is skipped.
        if (!danger && !Double.isInfinite(sit.groundBelow)
                && (s.p.y - drop) < sit.groundBelow + MARGIN) {
            danger = true;
        }
        double clearAhead = floorWithin(sit, look) + CLEARANCE;

        // Hysteresis: danger always forces recovery. Recovery ends only when no danger, γ ≥ 0 and
        // above clearAhead all hold in the same step.
        if (danger) {
            recovering = true;
        } else if (recovering && gamma >= 0 && s.p.y > clearAhead) {
            // Recovery done: climbing and clear of the floor in range.
            recovering = false;
        }

        if (recovering) {
            // Climb along the current heading at RECOVERY_GAMMA, no turn.
            double ux = s.v.x / vh;
            double uz = s.v.z / vh;
            // At least 1.3·vStall so the climb is not commanded near the stall.
            double speed = Math.max(v, 1.3 * vStall);
            double ch = speed * StrictMath.cos(RECOVERY_GAMMA);
            // The target point is 200 m above the higher of the current height and clearAhead. The
            // velocity keeps the current horizontal heading and the acceleration is zero.
            return WingReference.flypath(
                    r.t(),
                    new Vector3d(s.p.x, Math.max(s.p.y, clearAhead) + 200, s.p.z),
                    new Vector3d(ux * ch, speed * StrictMath.sin(RECOVERY_GAMMA), uz * ch),
                    new Vector3d());
        }

        // Not recovering: sloped clearance floor over the floor samples —
        // each sample plus CLEARANCE, lowered by the climb gradient over
        // its distance.
        double floor = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < sit.floor.length; i++) {
            // Example: a sample 100 m high at 50 m with gradient 0.1 gives 100 + 20 − 5 = 115 m.
            floor = Math.max(floor, sit.floor[i] + CLEARANCE - (i + 1) * sit.floorStep * climbGradient);
        }
        // Only FLYPATH references are lifted, and only their height changes. Other modes pass
        // through.
        if (r.mode() == WingReference.Mode.FLYPATH && r.p().y() < floor) {
            return new WingReference(r.t(), new Vector3d(r.p().x(), floor, r.p().z()),
                    r.v(), r.a(), r.mode(), r.aim());
        }
        return r;
    }

    private static final double RECOVERY_GAMMA = StrictMath.toRadians(20);
    /** Climb gradient at cruise speed from half the excess thrust, bounded. */
    private final double climbGradient;

    private double climbGradientAt(double rho) {
        double v = af.cruiseSpeed;
        double qs = 0.5 * rho * v * v * af.area;
        // Angle of attack for 1 g level flight at cruise speed.
        double alpha = (af.mass * g / qs - af.cl0) / af.clAlpha;
        double drag = qs * AeroModel.cd(af, alpha, 0, 0, 0, false);
        // Half the excess thrust over weight, bounded to 0.05–0.35. For example, sinClimb 0.2
        // gives a gradient of tan(asin 0.2) ≈ 0.204.
        double sinClimb = Math.max(0.05, Math.min(0.35,
                0.5 * (Propulsion.maxThrust(af, v) - drag) / (af.mass * g)));
        return StrictMath.tan(StrictMath.asin(sinClimb));
    }
}
