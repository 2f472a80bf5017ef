package com.ralreza.tacz_sewv.entity.ai.core;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.debug.SewvDiag;
import com.ralreza.tacz_sewv.entity.ai.maneuver.GearChoice;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;

/**
 * Per-{@link EntityType} hull pace learned from telemetry.
 *
 * <p>Keeps an EMA-updated measured forward pace, backward pace and
 * turn-in-place rate per {@link EntityType}. Readers use the measured values
 * when present and fall back to a speed-model estimate otherwise.
 */
public final class HullPace {

    /** Scale applied to the tuned forward rate when no measured pace exists. */
    public static final double K = 1.0;

    /** Steady ticks before a phase counts as settled (past the accel ramp). */
    static final int HOLD_TICKS = 20;
    /** EMA weight of a fresh sample. */
    private static final double ALPHA = 0.10;
    /** Per-tick speed delta (b/t) under which a sample counts as steady pace. */
    private static final double STEADY_EPS = 0.002;
    /** Pitch (deg) beyond which a sample counts as slope travel, not the phase. */
    private static final double FLAT_PITCH_DEG = 5.0;
    /** Speed (b/t) under which the hull counts as pivoting in place. */
    private static final double PIVOT_MAX_SPEED = 0.03;
    /** Sampler logs one pace line per this many accepted samples. */
    private static final int LOG_EVERY = 50;

    /**
     * computeIfAbsent keeps a single Rec per type even when of() races across threads.
     */
    private static final ConcurrentHashMap<EntityType<?>, Rec> BY_TYPE = new ConcurrentHashMap<>();

    /** Measured pace for one hull flavor. Fields are volatile so readers on
     *  other threads see the sampler's latest values. */
    public static final class Rec {
        /** Entity id, log label. */
        final String name;
        /**
         * NaN marks "no accepted sample yet": ema seeds from the first sample, and
         * forward/backward skip NaN because NaN > 0 is false.
         */
        volatile double vFwd = Double.NaN;
        volatile double vBack = Double.NaN;
        volatile double yawRate = Double.NaN;
        /** Accepted-sample count: feeds the sampler's log cadence. */
        int samples;

        Rec(String name) {
            this.name = name;
        }

        /** Measured forward pace, or {@code NaN} before the first accepted hold. */
        public double measuredForward() {
            return vFwd;
        }

        /** Measured backward pace (absolute), or {@code NaN} before the first accepted hold. */
        public double measuredBackward() {
            return vBack;
        }

        /** Measured steady pivot rate (deg/tick, absolute), or {@code NaN} before the first accepted hold. */
        public double measuredPivotDegPerTick() {
            return yawRate;
        }
    }

    /** Per-hull dwell counters for the gated sample taps. */
    public static final class Sampler {
        private int fwdHeld;
        private int backHeld;
        private int pivotHeld;
        private double lastSpeed = Double.NaN;
        private float lastYaw;

        /**
         * Samples the hull for pace learning. Forward/back require a level,
         * grounded, steady-speed hold past the ramp (slope/accel samples would
         * poison the model); pivot requires a grounded in-place yaw hold.
         *
         * @param steering steering value passed to the gear model for logging
         */
        public void sample(VehicleEntity v, Rec rec, double steering) {
            // A null rec returns before anything is updated, so the dwell counters and last values
            // stay as they were.
            if (rec == null) {
                return;
            }
            double speed = v.m_20184_().m_165924_();
            float yaw = v.m_146908_();
            boolean grounded = v.m_20096_() && !v.isInFluidType()
                    && Math.abs(v.m_146909_()) < FLAT_PITCH_DEG;
            boolean f = v.forwardInputDown();
            boolean b = v.backInputDown();
            boolean l = v.leftInputDown();
            boolean r = v.rightInputDown();
            // The first call has no previous speed, so it is never steady.
            boolean steady = !Double.isNaN(lastSpeed)
                    && Math.abs(speed - lastSpeed) < STEADY_EPS;

            // Any tick that breaks the pattern resets the count to 0, so a hold needs HOLD_TICKS
            // unbroken ticks.
            fwdHeld = grounded && f && !b && !l && !r ? fwdHeld + 1 : 0;
            backHeld = grounded && b && !f && !l && !r ? backHeld + 1 : 0;
            pivotHeld = grounded && (l ^ r) && !f && !b
                    && speed < PIVOT_MAX_SPEED ? pivotHeld + 1 : 0;

            // Only one phase is sampled per tick. The pivot phase does not require steady speed.
            if (fwdHeld >= HOLD_TICKS && steady) {
                rec.vFwd = ema(rec.vFwd, speed);
                note(rec, steering);
            } else if (backHeld >= HOLD_TICKS && steady) {
                rec.vBack = ema(rec.vBack, speed);
                note(rec, steering);
            } else if (pivotHeld >= HOLD_TICKS) {
                // Yaw, not position delta: a rotating hull's centre also drifts.
                rec.yawRate = ema(rec.yawRate,
                        Math.abs(Mth.m_14177_(yaw - lastYaw)));
                note(rec, steering);
            }

            // Updated on every tick, including rejected ones, so steady always compares
            // consecutive ticks.
            lastSpeed = speed;
            lastYaw = yaw;
        }
    }

    private HullPace() {
    }

    public static Rec of(EntityType<?> type) {
        return BY_TYPE.computeIfAbsent(type, t -> new Rec(EntityType.m_20613_(t).toString()));
    }

    /** Forward travel estimate. Measured pace if present; fallback: {@code K·fwdRate}. */
    public static double forward(Rec rec, double fwdRate) {
        if (rec != null && rec.vFwd > 0) {
            return rec.vFwd;
        }
        // With no measured pace, fwdRate 0.4 gives 0.4 because K is 1.0. A non-positive rate gives
        // NaN.
        return fwdRate > 0 ? K * fwdRate : Double.NaN;
    }

    /** Backward travel estimate. Measured pace, else forward scaled by the back/fwd rate ratio. */
    public static double backward(Rec rec, double fwdRate, double backRate) {
        if (rec != null && rec.vBack > 0) {
            return rec.vBack;
        }
        double fwd = forward(rec, fwdRate);
        // Example: fwd 0.3, fwdRate 0.4, backRate 0.2 gives 0.15.
        return fwd > 0 && fwdRate > 0 && backRate > 0 ? fwd * backRate / fwdRate : Double.NaN;
    }

    private static double ema(double prev, double x) {
        // Example: prev 0.30 and x 0.40 give 0.31.
        return Double.isNaN(prev) ? x : prev + ALPHA * (x - prev);
    }

    private static void note(Rec rec, double steering) {
        // The post-increment logs on samples 0, 50, 100 and so on. The count grows even when
        // verbose logging is off.
        if (rec.samples++ % LOG_EVERY == 0 && SewvDiag.groundPathingVerbose()) {
            SewvDiag.pathing(
                    "pace type={} vFwd={} vBack={} pivotDeg={} pivotModelDeg={} samples={}",
                    rec.name, rec.vFwd, rec.vBack, rec.yawRate,
                    GearChoice.pivotSteadyDegPerTick(steering), rec.samples);
        }
    }
}
