package com.ralreza.tacz_sewv.entity.ai.utility;

/**
 * The fixed, inspectable knobs that make the 8-axis {@link Doctrine}
 * govern firefight behaviour. Each derived knob is a bounded linear mapping
 * of the doctrine axes around a base value, with an explicit clamp band
 * where one applies.
 */
public final class DoctrineKnobs {
    // Anchor base values for a neutral doctrine.
    public static final double BASE_BREAK_OFF = 0.25;
    public static final double BASE_BAIL = 0.15;
    public static final int BASE_COMMIT_TICKS = 40;
    public static final double BASE_SWITCH_MARGIN = 10.0;

    private DoctrineKnobs() {}

    private static double aggression(Doctrine d) {
        return d.get(Doctrine.Axis.AGGRESSION);
    }

    private static double preservation(Doctrine d) {
        return d.get(Doctrine.Axis.PRESERVATION);
    }

    private static double initiative(Doctrine d) {
        return d.get(Doctrine.Axis.INITIATIVE);
    }

    private static double supportReliance(Doctrine d) {
        return d.get(Doctrine.Axis.SUPPORT_RELIANCE);
    }

    private static double maneuver(Doctrine d) {
        return d.get(Doctrine.Axis.MANEUVER);
    }

    private static double riskTolerance(Doctrine d) {
        return d.get(Doctrine.Axis.RISK_TOLERANCE);
    }

    static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    /** Engagement-ring scale. */
    public static double ringScale(Doctrine d) {
        return clamp(
                1.0 - 0.25 * aggression(d) + 0.15 * preservation(d) - 0.1 * riskTolerance(d),
                0.65, 1.35);
    }

    /** Normalised-health break-off ratio (0.25 for a neutral doctrine). */
    public static double breakOffHealth(Doctrine d) {
        return clamp(
                BASE_BREAK_OFF + 0.1 * preservation(d) - 0.07 * riskTolerance(d) - 0.05 * aggression(d),
                0.1, 0.42);
    }

    /** Hard-bail threshold; held strictly below {@link #breakOffHealth}. */
    public static double bailHealth(Doctrine d) {
        double bail = clamp(
                BASE_BAIL + 0.05 * preservation(d) - 0.04 * riskTolerance(d),
                0.08, 0.22);
        // Bail stays at least 0.02 under break-off, so break-off is reached first. The break-off
        // floor of 0.1 minus 0.02 equals bail's own 0.08 floor, so this min never takes bail below
        // its band.
        return Math.min(bail, breakOffHealth(d) - 0.02);
    }

    /** Hysteresis commitment window in ticks; high initiative commits shorter. */
    public static int commitTicks(Doctrine d) {
        // There is no clamp here. Initiative 1.0 gives round(40 * 0.65) = 26 ticks and -1.0 gives
        // 54.
        return (int) Math.round(BASE_COMMIT_TICKS * (1.0 - 0.35 * initiative(d)));
    }

    /** Utility margin a challenger must beat the held profile by; low initiative holds harder. */
    public static double switchMargin(Doctrine d) {
        // Initiative 1.0 gives a margin of 7.0 and -1.0 gives 13.0.
        return BASE_SWITCH_MARGIN * (1.0 - 0.3 * initiative(d));
    }

    /** Target-handle lifetime scale from initiative and aggression. */
    public static double acquisitionScale(Doctrine d) {
        return clamp(1.0 - 0.25 * initiative(d) - 0.1 * aggression(d), 0.6, 1.4);
    }

    /** Stalemate hold ticks become shorter as maneuver rises. */
    public static double stalemateScale(Doctrine d) {
        // There is no clamp here. Maneuver 1.0 gives 0.6.
        return 1.0 - 0.4 * maneuver(d);
    }

    /** Front-bias scale from preservation, risk tolerance and aggression. */
    public static double frontBiasScale(Doctrine d) {
        return clamp(
                1.0 + 0.5 * preservation(d) - 0.3 * riskTolerance(d) - 0.2 * aggression(d),
                0.25, 1.75);
    }

    /** High support reliance means shorter support asset cooldowns. */
    public static double supportCooldownScale(Doctrine d) {
        // There is no clamp here. Support reliance 1.0 halves the cooldown to 0.5.
        return 1.0 - 0.5 * supportReliance(d);
    }

    /** Armour-vs-infantry preference, the doctrine's target-priority axis. */
    public static double armourPreference(Doctrine d) {
        return d.get(Doctrine.Axis.TARGET_PRIORITY);
    }

    /** Composite-score multiplier applied to the engagement rank bias. */
    public static double rankBias(Doctrine d, boolean armour) {
        double t = armourPreference(d);
        // Both sides move by 0.3 per unit of t, in opposite directions. For example, t = 0.5 gives
        // 0.85 for armour and 1.15 otherwise.
        return armour ? 1.0 - 0.3 * t : 1.0 + 0.3 * t;
    }

    /** Smoke per strike: preservation-leaning doctrines pop smoke. */
    public static boolean smokeOnHit(Doctrine d) {
        return preservation(d) > 0.2;
    }

    /** Helicopter engagement-range scale. */
    public static double heliRangeScale(Doctrine d) {
        return clamp(1.0 - 0.2 * aggression(d) + 0.15 * preservation(d), 0.7, 1.3);
    }

    /** Helicopter loiter-altitude band shift; preservation flies higher. */
    public static double heliAltitudeOffset(Doctrine d) {
        return 8.0 * preservation(d);
    }

    /** Décoy break-off health; a preservation-leaning doctrine pulls out earlier. */
    public static float decoyHealth(Doctrine d) {
        return (float) clamp(0.5 + 0.15 * preservation(d), 0.3, 0.7);
    }

    /** Per-roll décoy spawn chance; defensive doctrines bait more. */
    public static float decoyChance(Doctrine d) {
        return (float) clamp(0.5 + 0.3 * preservation(d), 0.1, 0.9);
    }

    /** Minimum strafe run-out floor (AGL metres); lowered by risk tolerance. */
    public static double planeMinRunAgl(Doctrine d) {
        // There is no clamp here. Risk tolerance 1.0 gives a 30 m floor.
        return 40.0 - 10.0 * riskTolerance(d);
    }

    /** Emergency-land trigger scale, relative to the base break-off health. */
    public static double emergencyLandScale(Doctrine d) {
        // A neutral doctrine gives 1.0. The break-off band of 0.1-0.42 bounds this to 0.4-1.68.
        return breakOffHealth(d) / BASE_BREAK_OFF;
    }

    /**
     * VETERANCY_XP rungs: each entry the unit's kill count reaches adds one
     * level (level count = entries met).
     */
    public static final int[] VETERANCY_XP = {10, 30, 60};

    /**
     * This is derived from the rung count, so adding a rung raises the level cap with it.
     */
    public static final int MAX_VETERANCY = VETERANCY_XP.length;

    /**
     * Unit rating to action-budget: one extra budget point per this much
     * rating, capped at {@link #MAX_BUDGET}.
     */
    public static final int RATING_PER_POINT = 40;

    /** Hard budget ceiling. */
    public static final int MAX_BUDGET = 30;

    /** Veterancy level of a kill count (see {@link #VETERANCY_XP}). */
    public static int veterancyLevel(int xp) {
        int level = 0;
        // Every rung met is counted, whatever the array order. For example, 30 kills gives level 2
        // and 9 kills gives level 0.
        for (int threshold : VETERANCY_XP) {
            if (xp >= threshold) level++;
        }
        return level;
    }

    /** The + shift on the 0-100 confidence scale: 4 per level. */
    public static double veterancyConfidence(int level) {
        return 4.0 * clampLevel(level);
    }

    /** Acquisition multiplier: 0.08 less per level. */
    public static double veterancyAcquisition(int level) {
        return 1.0 - 0.08 * clampLevel(level);
    }

    public static double veterancyStalemate(int level) {
        return 1.0 - 0.1 * clampLevel(level);
    }

    /** Rating to action-budget, capped at {@link #MAX_BUDGET}. */
    public static int budget(int baseBudget, int rating) {
        // A negative rating adds nothing. Integer division drops the remainder, so base 10 with
        // rating 79 gives 11. The cap also applies to a base above 30, but a negative base is not
        // raised.
        return Math.min(MAX_BUDGET, baseBudget + Math.max(0, rating) / RATING_PER_POINT);
    }

    private static int clampLevel(int level) {
        // Levels are held to 0-3. This tops out the shifts at +12 confidence, an acquisition
        // multiplier of 0.76 and a stalemate multiplier of 0.7.
        return Math.max(0, Math.min(MAX_VETERANCY, level));
    }

    /** Infantry stance-vote boldness from doctrine aggression/risk versus preservation. */
    public static float infantryConfidence(Doctrine d, float confidence) {
        return (float) clamp(
                confidence + 0.15 * (aggression(d) + riskTolerance(d) - preservation(d)),
                0.0, 1.0);
    }

    /** Infantry panic pressure: preservation panics earlier, risk tolerance delays it. */
    public static float infantryPressure(Doctrine d, float pressure) {
        // This is multiplicative, so zero pressure stays zero under any doctrine.
        return (float) clamp(
                pressure * (1.0 + 0.25 * (preservation(d) - riskTolerance(d))),
                0.0, 1.0);
    }

    /** Whether infantry may advance: aggression plus initiative at least -0.4. */
    public static boolean infantryMayAdvance(Doctrine d) {
        return aggression(d) + initiative(d) >= -0.4;
    }

    /** True for risk-averse doctrines (risk tolerance below -0.2). */
    public static boolean creepsOnCourse(Doctrine d) {
        return riskTolerance(d) < -0.2;
    }
}
