package com.ralreza.tacz_sewv.entity.ai.utility;

import net.minecraft.util.Mth;

/**
 * Composite confidence: fold the observable {@link Signal} sample through the
 * active {@link Doctrine}'s {@link UtilityWeights} to get a "feeling good
 * about this" reading, 0-100.
 */
public final class Confidence {
    /** 0 = certain of defeat, 100 = certain of victory, 50 = neutral. */
    public static final double NEUTRAL = 50.0;

    private Confidence() {}

    public static double evaluate(double[] signals, Doctrine doctrine, UtilityWeights weights) {
        return evaluate(signals, doctrine, weights, 0.0);
    }

    /**
     * As {@link #evaluate} with a subtracted {@code malus}; the result is
     * clamped to 0-100.
     */
    public static double evaluate(double[] signals, Doctrine doctrine, UtilityWeights weights, double malus) {
        // With a weighted score of +30 and a malus of 10 the raw sum is 50 + 30 - 10 = 70. The
        // malus is subtracted before the 0-100 bound is applied.
        return Mth.m_14008_(NEUTRAL + weights.scoreConfidence(signals, doctrine) - malus, 0.0, 100.0);
    }

    /** Confidence read as the ranking signal: 50 -> 0, 0/100 -> -1/+1. */
    public static double asSignal(double confidence) {
        // The formula is (confidence - 50) / 50. A reading of 75 maps to +0.5 and 25 maps to -0.5.
        // Values outside 0-100 still land in -1..+1.
        return Mth.m_14008_((confidence - NEUTRAL) / NEUTRAL, -1.0, 1.0);
    }
}
