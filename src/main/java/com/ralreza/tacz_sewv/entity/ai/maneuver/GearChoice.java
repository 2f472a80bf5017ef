package com.ralreza.tacz_sewv.entity.ai.maneuver;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Forward-vs-reverse gear decision for reaching a goal. {@code cost(F)} is
 * the turn toward the goal plus the forward leg; {@code cost(R)} is the turn
 * that puts the goal dead astern plus the reverse leg, discounted by the
 * front bias. Reverse wins only when it beats forward by the enter/leave
 * ratio.
 */
public final class GearChoice {

    public enum Gear { FORWARD, REVERSE }

    /** When not latched, reverse must cost less than this fraction of forward. */
    static final double ENTER_RATIO = 0.85;
    /** When latched, reverse is chosen while it costs less than this fraction of forward. */
    static final double LEAVE_RATIO = 1.10;

    /**
     * Pivot model: each tick k the yaw rate gains
     * steeringSpeed * 0.12 * min(k, 10) and is then multiplied by
     * PIVOT_DECAY; the heading advances PIVOT_YAW_GAIN_DEG * rate degrees
     * per tick. Tables span PIVOT_TABLE_TICKS ticks.
     */
    private static final double PIVOT_DECAY = 0.76;
    private static final double PIVOT_YAW_GAIN_DEG = 8.0;
    private static final int PIVOT_TABLE_TICKS = 200;
    private static final ConcurrentHashMap<Long, double[]> PIVOT_TABLES = new ConcurrentHashMap<>();

    private GearChoice() {}

    /** Only goals bearing more than this off the nose are priced for reverse. */
    public static final double CONSULT_MIN_RAD = Math.PI / 2.0;

    /** One situation; frontBias discounts the reverse cost and is clamped to [0, 0.9]. */
    public record Input(double theta, double d,
                        double vFwd, double vBack,
                        double aFwd, double aBack,
                        boolean tracked,
                        double steeringSpeed,
                        boolean fluid,
                        double planSpeed,
                        double maxBlocks,
                        boolean latched,
                        double frontBias) {}

    /** The chosen gear with its costs and break-even distance (NaN when not priced). */
    public record Result(Gear gear, double costForward, double costReverse, double breakEven) {
        static Result forward() {
            return new Result(Gear.FORWARD, Double.NaN, Double.NaN, Double.NaN);
        }
    }

    public static Result decide(Input in) {
        double theta = Math.abs(in.theta);
        // Negated comparisons make NaN inputs fail these checks and fall back to forward. A goal
        // at exactly 90 degrees is not priced.
        if (!(theta > CONSULT_MIN_RAD) || !(in.d > 0.0) || !(in.d <= in.maxBlocks)
                || !(in.vFwd > 0.0) || !(in.vBack > 0.0)
                || Double.isInfinite(in.vFwd) || Double.isInfinite(in.vBack)) {
            return Result.forward();
        }
        double turn = turnTicks(in, Math.min(theta, Math.PI));
        // A reverse approach turns through the supplement of the bearing: a goal 120 degrees off
        // the nose needs a 60 degree turn.
        double sternOn = sternOnTicks(in, Math.PI - Math.min(theta, Math.PI));
        if (Double.isNaN(turn) || Double.isNaN(sternOn)) return Result.forward();
        // The front bias discounts reverse, capped at 0.9.
        double bias = Math.max(0.0, Math.min(0.9, in.frontBias));
        double costF = turn + legTicks(in.d, in.vFwd, in.aFwd);
        // frontBias 0.5 halves the reverse cost, and values outside [0, 0.9] are clamped first.
        double costR = (sternOn + legTicks(in.d, in.vBack, in.aBack)) * (1.0 - bias);
        // Hysteresis: with costF 100 and costR 90, an unlatched choice stays forward (90 is not
        // below 85), while a latched one keeps reverse (90 is below 110).
        double ratio = in.latched ? LEAVE_RATIO : ENTER_RATIO;
        Gear g = (costR < ratio * costF) ? Gear.REVERSE : Gear.FORWARD;
        return new Result(g, costF, costR, breakEven(turn, sternOn, in.vFwd, in.vBack));
    }

    /** Distance in blocks at which the forward and reverse costs break even
        (ignoring acceleration and bias). Reported in the result only; the
        gear decision does not use it. */
    public static double breakEven(double turnTicks, double sternOnTicks,
                                   double vFwd, double vBack) {
        // turn + d / vFwd == sternOn + d / vBack
        double slope = (1.0 / vBack) - (1.0 / vFwd); // extra ticks per block in reverse
        // Also returns infinity when vBack >= vFwd or the slope is NaN.
        if (!(slope > 0.0)) return Double.POSITIVE_INFINITY; // reverse never loses per block
        double debt = turnTicks - sternOnTicks;
        // With turn 30, sternOn 10, vFwd 0.5 and vBack 0.25, the slope is 2 and the debt 20,
        // giving 10 blocks. A negative debt clamps to 0.
        return Math.max(0.0, debt / slope);
    }

    /** Leg time: cruise time plus the extra ramp-up time v / (2a). */
    static double legTicks(double distance, double speed, double accel) {
        // Speed 0.4 with accel 0.02 adds a 10 tick ramp, so an 8 block leg costs 20 + 10 = 30
        // ticks. An accel of zero, below zero or infinite adds no ramp.
        double ramp = (accel > 0.0 && !Double.isInfinite(accel)) ? speed / (2.0 * accel) : 0.0;
        return distance / speed + ramp;
    }

    /** Ticks to turn through {@code theta}: pivot time for a tracked hull,
        a three-segment wheeled turn otherwise. NaN when a segment cannot
        be completed. */
    static double turnTicks(Input in, double theta) {
        return in.tracked ? pivotTicks(in.steeringSpeed, theta) : wheeledTurnTicks(in, theta);
    }

    /** Ticks to rotate {@code angle} from rest until the goal sits dead
        astern: pivot time for tracks, one segment for wheels. */
    static double sternOnTicks(Input in, double angle) {
        if (in.tracked) return pivotTicks(in.steeringSpeed, angle);
        if (angle <= 0.0) return 0.0;
        WheelTurnModel.Table t = wheelTable(in, WheelTurnModel.Start.REST);
        double[] e = WheelTurnModel.segmentEnd(t, angle, true, true);
        return e == null ? Double.NaN : e[3];
    }

    static double wheeledTurnTicks(Input in, double theta) {
        if (theta <= 0.0) return 0.0;
        // Each of the three segments sweeps a third of theta, but never less than 30 degrees, so a
        // 60 degree turn is priced as 90.
        double seg = Math.max(Math.PI / 6.0, theta / 3.0);
        WheelTurnModel.Table rest = wheelTable(in, WheelTurnModel.Start.REST);
        double[] t1 = WheelTurnModel.segmentEnd(rest, seg, false, true);
        WheelTurnModel.Table opp = wheelTable(in, WheelTurnModel.Start.OPPOSITE);
        double[] t2 = WheelTurnModel.segmentEnd(opp, seg, true, true);
        double[] t3 = WheelTurnModel.segmentEnd(opp, seg, false, true);
        if (t1 == null || t2 == null || t3 == null) return Double.NaN;
        return t1[3] + t2[3] + t3[3];
    }

    /** Pivot ticks to turn through {@code targetRad}, interpolating within
        the crossing tick. Tables are cached per steering speed. */
    public static double pivotTicks(double steeringSpeed, double targetRad) {
        if (!(steeringSpeed > 0.0) || Double.isInfinite(steeringSpeed)) return Double.NaN;
        if (targetRad <= 0.0) return 0.0;
        double targetDeg = StrictMath.toDegrees(targetRad);
        // Keyed by the exact bit pattern, so each distinct steering speed builds and keeps its own
        // table.
        double[] cum = PIVOT_TABLES.computeIfAbsent(Double.doubleToLongBits(steeringSpeed),
                k -> pivotTable(steeringSpeed));
        int n = cum.length - 1;
        if (targetDeg <= cum[n]) {
            for (int i = 1; i <= n; i++) {
                if (cum[i] >= targetDeg) {
                    // This is fractional ticks. Tick i is the first to reach the target, and the
                    // remainder is interpolated linearly within that tick.
                    return (i - 1) + (targetDeg - cum[i - 1]) / (cum[i] - cum[i - 1]);
                }
            }
        }
        // Saturated fallback: continue at the steady per-tick rate.
        double steady = cum[n] - cum[n - 1];
        // If the last tick adds no yaw, the target cannot be reached and the result is NaN.
        return steady > 1e-9 ? n + (targetDeg - cum[n]) / steady : Double.NaN;
    }

    /** Pivot yaw rate (deg/tick) at the end of the table. */
    public static double pivotSteadyDegPerTick(double steeringSpeed) {
        if (!(steeringSpeed > 0.0) || Double.isInfinite(steeringSpeed)) return Double.NaN;
        double[] cum = PIVOT_TABLES.computeIfAbsent(Double.doubleToLongBits(steeringSpeed),
                k -> pivotTable(steeringSpeed));
        return cum[cum.length - 1] - cum[cum.length - 2];
    }

    /** Cached wheel-turn tables. */
    private static final ConcurrentHashMap<Long, WheelTurnModel.Table> WHEEL_TABLES
            = new ConcurrentHashMap<>();

    /** Wheel-turn table keyed by the quantized steering speed, the plan speed
        clamped to [0.2, 0.5], the fluid flag and the start state. */
    private static WheelTurnModel.Table wheelTable(Input in, WheelTurnModel.Start start) {
        double v = Math.max(0.2, Math.min(0.5, in.planSpeed));
        // Steering speed is rounded to 1e-4 and plan speed to 0.01 so that nearby inputs share a
        // table. vq is at most 50, so it fits below bit 16.
        long sq = StrictMath.round(in.steeringSpeed * 10000.0);
        long vq = StrictMath.round(v * 100.0);
        // The fluid flag uses bit 3 and the start ordinal the low bits, so Start must keep fewer
        // than 8 constants or keys collide.
        long key = (sq << 16) ^ (vq << 4) ^ (in.fluid ? 8L : 0L) ^ start.ordinal();
        // The table is built from the quantized values, so every input mapping to one key gets an
        // identical table.
        double qs = sq / 10000.0;
        double qv = vq / 100.0;
        return WHEEL_TABLES.computeIfAbsent(key,
            k -> WheelTurnModel.table(qs, qv, in.fluid, start));
    }

    private static double[] pivotTable(double steeringSpeed) {
        double[] cum = new double[PIVOT_TABLE_TICKS + 1];
        double rate = 0.0;
        for (int k = 1; k <= PIVOT_TABLE_TICKS; k++) {
            // The increment stops growing after tick 10. For steeringSpeed 1 the rate converges to
            // 0.912 / 0.24 = 3.8, or 30.4 degrees per tick.
            rate = (rate + steeringSpeed * (0.12 * Math.min(k, 10))) * PIVOT_DECAY;
            cum[k] = cum[k - 1] + PIVOT_YAW_GAIN_DEG * rate;
        }
        return cum;
    }
}
