package com.ralreza.tacz_sewv.entity.ai.maneuver;

import javax.annotation.Nullable;

/**
 * Turn model for wheeled hulls at full steering lock. A wheeled hull only turns while it rolls:
 * each tick its speed ramps toward the plan speed and its heading advances by
 * {@code steering * YAW_DEG_PER_TICK * min(1, |v| / FULL_LOCK_SPEED)}, signed by the rolling
 * direction. A {@link Table} holds the cumulative heading and the path of the hull centre (in the
 * hull's starting frame) for {@link #TABLE_TICKS} ticks; {@link #segmentEnd} reads where a
 * segment sweeping a given angle ends.
 */
public final class WheelTurnModel {

    /**
     * How the hull is moving when the segment starts. Kept under 8 constants: GearChoice packs the
     * ordinal into 3 bits of its cache key.
     */
    public enum Start {
        /** Standing still. */
        REST,
        /** Rolling the other way at plan speed: it must brake through zero first. */
        OPPOSITE
    }

    /** Heading change (degrees/tick) at full lock and full steering speed 1. */
    static final double YAW_DEG_PER_TICK = 3.0;
    /** Speed (blocks/tick) from which the full lock rate applies. */
    static final double FULL_LOCK_SPEED = 0.05;
    /** Ticks to ramp from rest to plan speed on land. */
    static final int RAMP_TICKS = 12;
    /** In fluid the hull accelerates at half the rate and turns at this fraction. */
    static final double FLUID_YAW_FACTOR = 0.7;
    static final int TABLE_TICKS = 200;

    /**
     * One simulated full-lock run to the left while driving forward. {@code yaw[k]} is the heading
     * gained after k ticks (radians, negative while a hull from {@link Start#OPPOSITE} still rolls
     * the wrong way); {@code x[k]} and {@code z[k]} are the centre's offset (blocks) to the left and
     * ahead in the starting frame.
     */
    public static final class Table {
        final double[] yaw;
        final double[] x;
        final double[] z;

        Table(double[] yaw, double[] x, double[] z) {
            this.yaw = yaw;
            this.x = x;
            this.z = z;
        }

        /** Ticks the table spans. */
        public int ticks() {
            return yaw.length - 1;
        }
    }

    private WheelTurnModel() {}

    /** Simulates {@link #TABLE_TICKS} ticks at full left lock, driving forward. */
    public static Table table(double steering, double planSpeed, boolean fluid, Start start) {
        double[] yaw = new double[TABLE_TICKS + 1];
        double[] x = new double[TABLE_TICKS + 1];
        double[] z = new double[TABLE_TICKS + 1];
        double vPlan = Math.max(0.0, planSpeed);
        double accel = vPlan / RAMP_TICKS * (fluid ? 0.5 : 1.0);
        double yawGain = Math.toRadians(YAW_DEG_PER_TICK) * Math.max(0.0, steering) * (fluid ? FLUID_YAW_FACTOR : 1.0);
        double v = start == Start.OPPOSITE ? -vPlan : 0.0;
        double h = 0.0;
        double px = 0.0;
        double pz = 0.0;
        for (int k = 1; k <= TABLE_TICKS; k++) {
            v += Math.max(-accel, Math.min(accel, vPlan - v));
            // The turn follows the rolling direction, so a hull still rolling backwards turns away.
            double lock = Math.max(-1.0, Math.min(1.0, v / FULL_LOCK_SPEED));
            h += yawGain * lock;
            // Heading 0 points ahead (+z); a left turn swings the nose toward +x.
            px += Math.sin(h) * v;
            pz += Math.cos(h) * v;
            yaw[k] = h;
            x[k] = px;
            z[k] = pz;
        }
        return new Table(yaw, x, z);
    }

    /**
     * Where a segment that sweeps {@code angle} radians ends: {@code {x, z, heading, ticks}} in the
     * segment's starting frame (x positive to the right, z positive ahead; heading positive to the
     * right), the tick count interpolated within the crossing tick. {@code reverse} drives the
     * segment backwards (mirrors the path through the start), {@code left} turns the nose left.
     * Null when the table never sweeps that far.
     */
    @Nullable
    public static double[] segmentEnd(Table t, double angle, boolean reverse, boolean left) {
        if (angle <= 0.0) return new double[] {0.0, 0.0, 0.0, 0.0};
        int n = t.ticks();
        for (int k = 1; k <= n; k++) {
            if (t.yaw[k] >= angle) {
                double span = t.yaw[k] - t.yaw[k - 1];
                double f = span > 1e-12 ? (angle - t.yaw[k - 1]) / span : 1.0;
                double lx = t.x[k - 1] + (t.x[k] - t.x[k - 1]) * f;
                double lz = t.z[k - 1] + (t.z[k] - t.z[k - 1]) * f;
                // The table turns left going forward. Reversing mirrors the path ahead-to-behind and
                // turns the nose the other way for the same side of travel.
                double side = left ? -1.0 : 1.0;
                double dir = reverse ? -1.0 : 1.0;
                double nose = angle * side * dir;
                return new double[] {lx * side, lz * dir, nose, (k - 1) + f};
            }
        }
        return null;
    }
}
