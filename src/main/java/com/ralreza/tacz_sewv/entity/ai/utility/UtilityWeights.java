/*
 * Builds one fixed weight table and uses it to score a utility-AI sample: each action gets a
 * utility, and the sample as a whole gets a confidence shift. The table is filled once by
 * defaults(), a chain of private on() setters, when the class loads, and active() hands out that
 * single instance. score and scoreConfidence work the same way: a dot product of the signal vector
 * with a weight row, plus each doctrine axis normalised to -1..+1 times its weight. Only
 * defaults() writes the tables.
 */
package com.ralreza.tacz_sewv.entity.ai.utility;

/**
 * The utility AI's weights: per {@link Action} one weight per {@link Signal}
 * and one per {@link Doctrine.Axis}, plus the confidence weights. A score is
 * the weighted sum of the signal vector plus the weighted doctrine axes
 * (each -1..+1), in utility points; higher is better.
 */
public final class UtilityWeights {

    /**
     * SIGNALS and AXES must be declared above DEFAULT. They are not compile-time constants, so if
     * DEFAULT were built first they would still read 0, the instance arrays would be empty and the
     * first on() call would throw.
     */
    private static final int SIGNALS = Signal.VALUES.length;
    private static final int AXES = Doctrine.Axis.VALUES.length;

    /** The built-in table. */
    private static final UtilityWeights DEFAULT = defaults();

    /** [action][signal] */
    private final double[][] signal = new double[Action.VALUES.length][SIGNALS];
    /** [action][axis] */
    private final double[][] axis = new double[Action.VALUES.length][AXES];
    /** Confidence points per signal; CONFIDENCE itself is never read back. */
    private final double[] confidenceSignal = new double[SIGNALS];
    /** Confidence points per doctrine axis. */
    private final double[] confidenceAxis = new double[AXES];

    private UtilityWeights() {}

    /** The weights the AI runs with. */
    public static UtilityWeights active() {
        // Every caller gets the same shared instance.
        return DEFAULT;
    }

    /**
     * The confidence shift, in points on the 0-100 scale, that this sample and
     * doctrine add to the neutral 50. The CONFIDENCE signal is skipped, so a
     * sample that already carries a confidence does not feed on itself.
     */
    public double scoreConfidence(double[] signals, Doctrine doctrine) {
        double sum = 0.0;
        // A shorter sample leaves the missing signals at 0.
        int n = Math.min(signals.length, SIGNALS);
        // Example with a neutral doctrine: ENEMY_VISIBLE 1 and LOW_HEALTH 1 give 10 - 25 = -15, so
        // the unit sits at 35 on the 0-100 scale.
        for (int i = 0; i < n; i++) {
            // defaults() never sets a confidence weight for CONFIDENCE, so this skip only matters
            // if such a weight is ever added.
            if (i == Signal.CONFIDENCE.ordinal()) continue;
            sum += confidenceSignal[i] * signals[i];
        }
        for (Doctrine.Axis a : Doctrine.Axis.VALUES) {
            // doctrine.get divides the slider by 5, so a weight is the points added at full
            // stretch: aggression +5 adds 5 and -5 subtracts 5.
            sum += confidenceAxis[a.ordinal()] * doctrine.get(a);
        }
        return sum;
    }

    /** The utility of {@code action} for this sample under {@code doctrine}. */
    public double score(Action action, double[] signals, Doctrine doctrine) {
        double[] w = signal[action.ordinal()];
        double sum = 0.0;
        // Entries beyond the known signals are ignored, and a shorter sample leaves the missing
        // signals contributing nothing.
        int n = Math.min(signals.length, SIGNALS);
        for (int i = 0; i < n; i++) {
            // Example for ATTACK: ENEMY_VISIBLE 1 and CONFIDENCE 0.5 give 15 + 30 + 7.5 = 52.5
            // from the signals.
            sum += w[i] * signals[i];
        }
        double[] d = axis[action.ordinal()];
        for (Doctrine.Axis a : Doctrine.Axis.VALUES) {
            // Adding aggression +5 to that ATTACK example adds 10.0, for 62.5. Aggression -2 would
            // instead subtract 4.
            sum += d[a.ordinal()] * doctrine.get(a);
        }
        return sum;
    }

    /**
     * Sets one [action][signal] cell and returns this so the calls chain; setting the same cell
     * again overwrites it.
     */
    private UtilityWeights on(Action action, Signal s, double w) {
        signal[action.ordinal()][s.ordinal()] = w;
        return this;
    }

    /**
     * The doctrine-axis overload of the setter above, writing the [action][axis] table instead.
     */
    private UtilityWeights on(Action action, Doctrine.Axis a, double w) {
        axis[action.ordinal()][a.ordinal()] = w;
        return this;
    }

    private static UtilityWeights defaults() {
        // A fresh table is all zeros, so any pair not set below adds nothing to a score.
        UtilityWeights u = new UtilityWeights();

        // Confidence: a visible enemy and a ready shot help; numbers, wounds and exposure hurt.
        double[] c = u.confidenceSignal;
        c[Signal.ENEMY_VISIBLE.ordinal()] = 10.0;
        c[Signal.ENEMY_ARMOR.ordinal()] = -5.0;
        c[Signal.UNDER_FIRE.ordinal()] = -10.0;
        c[Signal.OUTNUMBERED.ordinal()] = -20.0;
        c[Signal.THREAT_DENSITY.ordinal()] = -10.0;
        c[Signal.ALONE.ordinal()] = -5.0;
        c[Signal.OPEN.ordinal()] = -5.0;
        c[Signal.STEEP_GROUND.ordinal()] = -3.0;
        c[Signal.EXPOSED.ordinal()] = -5.0;
        c[Signal.RECENT_SHOT.ordinal()] = 8.0;
        c[Signal.SMOKE_READY.ordinal()] = 3.0;
        c[Signal.LOW_HEALTH.ordinal()] = -25.0;
        c[Signal.LOST_CONTACT.ordinal()] = -5.0;
        // CAUTION reads -1..+1, so a careful doctrine costs up to 10 confidence points and a
        // reckless one gains up to 10.
        c[Signal.CAUTION.ordinal()] = -10.0;
        // With aggression and risk tolerance both at +5, the doctrine alone adds 10 confidence
        // points.
        u.confidenceAxis[Doctrine.Axis.AGGRESSION.ordinal()] = 5.0;
        u.confidenceAxis[Doctrine.Axis.RISK_TOLERANCE.ordinal()] = 5.0;

        // With a neutral doctrine and an all-zero sample, each action scores its BASE weight:
        // ATTACK 15, ADVANCE 10, flanks 5, HOLD 30, DEPLOY_SMOKE -10, SUPPRESS 5, PATROL 10.
        // RETREAT and SEARCH_LAST_KNOWN have none and score 0.
        u.on(Action.ATTACK, Signal.BASE, 15.0)
                .on(Action.ATTACK, Signal.ENEMY_VISIBLE, 30.0)
                .on(Action.ATTACK, Signal.TOO_FAR, -20.0)
                .on(Action.ATTACK, Signal.OUTNUMBERED, -10.0)
                .on(Action.ATTACK, Signal.THREAT_DENSITY, -5.0)
                .on(Action.ATTACK, Signal.RECENT_SHOT, 5.0)
                .on(Action.ATTACK, Signal.LOW_HEALTH, -20.0)
                .on(Action.ATTACK, Signal.LOST_CONTACT, -40.0)
                .on(Action.ATTACK, Signal.CAUTION, -5.0)
                .on(Action.ATTACK, Signal.CONFIDENCE, 15.0)
                .on(Action.ATTACK, Doctrine.Axis.AGGRESSION, 10.0)
                .on(Action.ATTACK, Doctrine.Axis.RISK_TOLERANCE, 5.0)
                .on(Action.ATTACK, Doctrine.Axis.PRESERVATION, -5.0);

        // TOO_FAR carries the largest ADVANCE weight. An out-of-range enemy in sight (both signals
        // at 1) scores 10 + 10 + 40 = 60 here, against ATTACK's 15 + 30 - 20 = 25.
        u.on(Action.ADVANCE, Signal.BASE, 10.0)
                .on(Action.ADVANCE, Signal.ENEMY_VISIBLE, 10.0)
                .on(Action.ADVANCE, Signal.TOO_FAR, 40.0)
                .on(Action.ADVANCE, Signal.UNDER_FIRE, -10.0)
                .on(Action.ADVANCE, Signal.OUTNUMBERED, -20.0)
                .on(Action.ADVANCE, Signal.THREAT_DENSITY, -10.0)
                .on(Action.ADVANCE, Signal.OPEN, -5.0)
                .on(Action.ADVANCE, Signal.STEEP_GROUND, -10.0)
                .on(Action.ADVANCE, Signal.EXPOSED, -5.0)
                .on(Action.ADVANCE, Signal.LOW_HEALTH, -25.0)
                .on(Action.ADVANCE, Signal.LOST_CONTACT, -20.0)
                .on(Action.ADVANCE, Signal.CAUTION, -20.0)
                .on(Action.ADVANCE, Signal.CONFIDENCE, 25.0)
                .on(Action.ADVANCE, Doctrine.Axis.AGGRESSION, 10.0)
                .on(Action.ADVANCE, Doctrine.Axis.INITIATIVE, 10.0)
                .on(Action.ADVANCE, Doctrine.Axis.MANEUVER, 5.0)
                .on(Action.ADVANCE, Doctrine.Axis.PRESERVATION, -10.0);

        // With no BASE term, RETREAT rises only on its signals; full LOW_HEALTH alone gives 50.
        u.on(Action.RETREAT, Signal.UNDER_FIRE, 10.0)
                .on(Action.RETREAT, Signal.OUTNUMBERED, 20.0)
                .on(Action.RETREAT, Signal.THREAT_DENSITY, 10.0)
                .on(Action.RETREAT, Signal.ALONE, 5.0)
                .on(Action.RETREAT, Signal.EXPOSED, 5.0)
                .on(Action.RETREAT, Signal.LOW_HEALTH, 50.0)
                .on(Action.RETREAT, Signal.CAUTION, 10.0)
                .on(Action.RETREAT, Signal.CONFIDENCE, -20.0)
                .on(Action.RETREAT, Doctrine.Axis.PRESERVATION, 5.0)
                .on(Action.RETREAT, Doctrine.Axis.AGGRESSION, -5.0)
                .on(Action.RETREAT, Doctrine.Axis.RISK_TOLERANCE, -5.0);

        // Both flanks weigh the same; the side is the caller's choice.
        for (Action flank : new Action[] {Action.FLANK_LEFT, Action.FLANK_RIGHT}) {
            // MANEUVER dominates the flanks: the slider at +5 adds 25, more than any single signal
            // weight in the flank rows.
            u.on(flank, Signal.BASE, 5.0)
                    .on(flank, Signal.ENEMY_VISIBLE, 15.0)
                    .on(flank, Signal.ENEMY_ARMOR, 10.0)
                    .on(flank, Signal.TOO_FAR, 10.0)
                    .on(flank, Signal.OUTNUMBERED, -10.0)
                    .on(flank, Signal.THREAT_DENSITY, -10.0)
                    .on(flank, Signal.ALONE, 5.0)
                    .on(flank, Signal.OPEN, -10.0)
                    .on(flank, Signal.STEEP_GROUND, -10.0)
                    .on(flank, Signal.LOW_HEALTH, -20.0)
                    .on(flank, Signal.LOST_CONTACT, -20.0)
                    .on(flank, Signal.CAUTION, -10.0)
                    .on(flank, Signal.CONFIDENCE, 15.0)
                    .on(flank, Doctrine.Axis.MANEUVER, 25.0)
                    .on(flank, Doctrine.Axis.INITIATIVE, 5.0);
        }

        // The 30-point base makes HOLD the top score when nothing else is happening. Its CAUTION
        // weight adds up to 20 more for a careful doctrine.
        u.on(Action.HOLD, Signal.BASE, 30.0)
                .on(Action.HOLD, Signal.ENEMY_VISIBLE, 5.0)
                .on(Action.HOLD, Signal.UNDER_FIRE, -5.0)
                .on(Action.HOLD, Signal.OUTNUMBERED, 10.0)
                .on(Action.HOLD, Signal.OPEN, -5.0)
                .on(Action.HOLD, Signal.EXPOSED, -5.0)
                .on(Action.HOLD, Signal.LOST_CONTACT, 10.0)
                .on(Action.HOLD, Signal.CAUTION, 20.0)
                .on(Action.HOLD, Doctrine.Axis.PRESERVATION, 10.0)
                .on(Action.HOLD, Doctrine.Axis.INITIATIVE, -10.0)
                .on(Action.HOLD, Doctrine.Axis.MANEUVER, -10.0);

        // Without smoke at hand the base penalty keeps smoke out of the running.
        u.on(Action.DEPLOY_SMOKE, Signal.BASE, -10.0)
                .on(Action.DEPLOY_SMOKE, Signal.SMOKE_READY, 15.0)
                .on(Action.DEPLOY_SMOKE, Signal.UNDER_FIRE, 20.0)
                .on(Action.DEPLOY_SMOKE, Signal.OUTNUMBERED, 10.0)
                .on(Action.DEPLOY_SMOKE, Signal.OPEN, 5.0)
                .on(Action.DEPLOY_SMOKE, Signal.EXPOSED, 10.0)
                .on(Action.DEPLOY_SMOKE, Signal.LOW_HEALTH, 30.0)
                .on(Action.DEPLOY_SMOKE, Signal.CAUTION, 10.0)
                .on(Action.DEPLOY_SMOKE, Signal.CONFIDENCE, -10.0)
                .on(Action.DEPLOY_SMOKE, Doctrine.Axis.PRESERVATION, 10.0)
                .on(Action.DEPLOY_SMOKE, Doctrine.Axis.SUPPORT_RELIANCE, 10.0);

        // SUPPRESS still gains 10 on LOST_CONTACT, while ATTACK loses 40 on the same signal.
        u.on(Action.SUPPRESS, Signal.BASE, 5.0)
                .on(Action.SUPPRESS, Signal.ENEMY_VISIBLE, 20.0)
                .on(Action.SUPPRESS, Signal.UNDER_FIRE, 10.0)
                .on(Action.SUPPRESS, Signal.RECENT_SHOT, 5.0)
                .on(Action.SUPPRESS, Signal.LOST_CONTACT, 10.0)
                .on(Action.SUPPRESS, Doctrine.Axis.SUPPORT_RELIANCE, 10.0)
                .on(Action.SUPPRESS, Doctrine.Axis.AGGRESSION, 5.0);

        // A visible enemy drops PATROL from 10 to -10.
        u.on(Action.PATROL, Signal.BASE, 10.0)
                .on(Action.PATROL, Signal.ENEMY_VISIBLE, -20.0)
                .on(Action.PATROL, Signal.LOST_CONTACT, 15.0)
                .on(Action.PATROL, Signal.ALONE, -5.0)
                .on(Action.PATROL, Doctrine.Axis.INITIATIVE, 5.0)
                .on(Action.PATROL, Doctrine.Axis.MANEUVER, 5.0);

        // Example with LOST_CONTACT 1 and a neutral doctrine: this row gives 35, HOLD 40 and
        // PATROL 25. Aggression at +5 lifts this row to 45, above HOLD.
        u.on(Action.SEARCH_LAST_KNOWN, Signal.LOST_CONTACT, 35.0)
                .on(Action.SEARCH_LAST_KNOWN, Signal.ALONE, -5.0)
                .on(Action.SEARCH_LAST_KNOWN, Signal.LOW_HEALTH, -20.0)
                .on(Action.SEARCH_LAST_KNOWN, Signal.CAUTION, -15.0)
                .on(Action.SEARCH_LAST_KNOWN, Signal.CONFIDENCE, 10.0)
                .on(Action.SEARCH_LAST_KNOWN, Doctrine.Axis.AGGRESSION, 10.0)
                .on(Action.SEARCH_LAST_KNOWN, Doctrine.Axis.INITIATIVE, 10.0);
        return u;
    }
}
