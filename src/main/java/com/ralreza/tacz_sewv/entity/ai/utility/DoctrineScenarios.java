package com.ralreza.tacz_sewv.entity.ai.utility;

import java.util.Arrays;

/**
 * Scenario library: named, deterministic {@link Signal} situations
 * (even duel, outnumbered, hurt, lost contact) plus the decision loop that
 * answers "what would this doctrine do?" for each of them.
 */
public final class DoctrineScenarios {
    public enum Scenario {
        EVEN_DUEL("even_duel"),
        ESCORTED_DUEL("escorted_duel"),
        OUTNUMBERED("outnumbered"),
        HURT("hurt"),
        LOST_CONTACT("lost_contact");

        public final String key;
        public static final Scenario[] VALUES;

        static {
            // Caching avoids the new array that every values() call returns.
            VALUES = values();
        }

        Scenario(String key) {
            this.key = key;
        }
    }

    /** Combat-candidate subset. */
    static final Action[] COMBAT = {
        Action.ATTACK,
        Action.ADVANCE,
        Action.RETREAT,
        Action.FLANK_LEFT,
        Action.HOLD,
        Action.DEPLOY_SMOKE,
    };

    /** No-contact candidates for LOST_CONTACT. */
    static final Action[] STAND_DOWN = {Action.HOLD, Action.PATROL, Action.SEARCH_LAST_KNOWN, Action.SUPPRESS};

    private DoctrineScenarios() {}

    /** Force ratio {@code ours/enemy} to the outnumbered signal: even->0, outnumbered 3:1->1. */
    public static double outnumbered(double forceRatio) {
        // A ratio of 1 gives 0, 0.5 gives 0.5 and 1/3 gives (3 - 1) / 2 = 1. Ratios above 1 come
        // out negative and floor at 0. The 0.001 floor stops a zero or negative ratio from
        // dividing by zero.
        double v = (1.0 / Math.max(forceRatio, 0.001) - 1.0) / 2.0;
        return v < 0.0 ? 0.0 : Math.min(1.0, v);
    }

    /** A visible-contact firefight: alone against an enemy with {@code escorts} escorts, at health fraction {@code health}. */
    public static double[] duel(int escorts, double health) {
        double[] s = new double[Signal.VALUES.length];
        s[Signal.BASE.ordinal()] = 1.0;
        s[Signal.ENEMY_VISIBLE.ordinal()] = 1.0;
        s[Signal.ENEMY_ARMOR.ordinal()] = 1.0;
        s[Signal.TOO_FAR.ordinal()] = 0.1;
        s[Signal.UNDER_FIRE.ordinal()] = 0.3;
        // 3 escorts give a weight of 2, so outnumbered is 0.5 and threat density is 0.25. 6
        // escorts give a weight of 3, so outnumbered is 1.0 and threat density is 0.5.
        double enemyWeight = 1.0 + escorts / 3.0;
        s[Signal.OUTNUMBERED.ordinal()] = outnumbered(1.0 / enemyWeight);
        s[Signal.THREAT_DENSITY.ordinal()] = Math.min(1.0, Math.max(0.0, (enemyWeight - 1.0) / 4.0));
        s[Signal.ALONE.ordinal()] = 1.0;
        s[Signal.OPEN.ordinal()] = 1.0;
        s[Signal.STEEP_GROUND.ordinal()] = 0.33;
        s[Signal.EXPOSED.ordinal()] = 1.0;
        s[Signal.RECENT_SHOT.ordinal()] = 1.0;
        s[Signal.SMOKE_READY.ordinal()] = 1.0;
        // Health of 0.5 or more reads 0. Health 0.3 reads 0.4 and health 0 reads 1.
        s[Signal.LOW_HEALTH.ordinal()] = Math.min(1.0, Math.max(0.0, 1.0 - health / 0.5));
        return s;
    }

    /** The canonical sample for each scenario. */
    public static double[] sample(Scenario scenario) {
        return switch (scenario) {
            case EVEN_DUEL -> duel(0, 1.0);
            case ESCORTED_DUEL -> duel(3, 1.0);
            case OUTNUMBERED -> duel(6, 1.0);
            case HURT -> duel(3, 0.3);
            case LOST_CONTACT -> {
                double[] s = new double[Signal.VALUES.length];
                s[Signal.BASE.ordinal()] = 1.0;
                s[Signal.LOST_CONTACT.ordinal()] = 1.0;
                s[Signal.ALONE.ordinal()] = 1.0;
                s[Signal.OPEN.ordinal()] = 1.0;
                yield s;
            }
        };
    }

    public static Action[] candidates(Scenario scenario) {
        // These are the shared static arrays, not copies. A caller that writes into one changes it
        // for every later call.
        return scenario == Scenario.LOST_CONTACT ? STAND_DOWN : COMBAT;
    }

    public record Verdict(Action action, double confidence) {}

    /** The full loop for one scenario: the doctrine's top-scoring action plus the confidence behind it. */
    public static Verdict decide(UtilityWeights weights, Doctrine doctrine, Scenario scenario) {
        return decide(weights, doctrine, sample(scenario), candidates(scenario));
    }

    /**
     * The full loop with an arbitrary context and candidate set: caution /
     * confidence signals are derived from the context itself, then every
     * candidate is scored under the same weights.
     */
    public static Verdict decide(UtilityWeights weights, Doctrine doctrine, double[] sample, Action[] candidates) {
        // This copy keeps the CAUTION and CONFIDENCE writes below from altering the caller's
        // sample.
        double[] s = Arrays.copyOf(sample, sample.length);
        // The doctrine's own caution intent, mapped onto the CAUTION signal's -1..+1 range.
        double caution = Doctrine.cautionCentre(doctrine);
        // For example, a centre of 0.75 maps to 0.5 and 0.5 maps to 0.
        s[Signal.CAUTION.ordinal()] = Math.max(-1.0, Math.min(1.0, caution * 2.0 - 1.0));
        // The order matters: CAUTION must be set before confidence is evaluated, and CONFIDENCE
        // must be set before any action is scored.
        double confidence = Confidence.evaluate(s, doctrine, weights);
        s[Signal.CONFIDENCE.ordinal()] = Confidence.asSignal(confidence);
        Action best = null;
        double bestScore = 0.0;
        for (Action action : candidates) {
            double score = weights.score(action, s, doctrine);
            // A strict > means ties keep the earlier candidate. The null check lets the first
            // candidate win even when every score is zero or negative. An empty candidate array
            // yields a null action.
            if (best == null || score > bestScore) {
                best = action;
                bestScore = score;
            }
        }
        return new Verdict(best, confidence);
    }
}
