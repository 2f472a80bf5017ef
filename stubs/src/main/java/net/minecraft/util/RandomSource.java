// Stand-in for Minecraft 1.20.1 net.minecraft.util.RandomSource (not served by any registry).
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers; create() gives the same linear congruential generator as vanilla's legacy source. */
public interface RandomSource {
    /** create() */
    static RandomSource m_216327_() {
        return new Simple(new Random());
    }

    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        return new Simple(new Random(seed));
    }

    /** nextInt() */
    int m_188502_();

    /** nextInt(bound) */
    int m_188503_(int bound);

    /** nextFloat() in [0, 1) */
    float m_188501_();

    /** nextDouble() in [0, 1) */
    double m_188500_();

    /** nextBoolean() */
    boolean m_188499_();

    /** nextGaussian() */
    double m_188583_();

    /** A source backed by java.util.Random. */
    final class Simple implements RandomSource {
        private final Random random;

        Simple(Random random) {
            this.random = random;
        }

        @Override public int m_188502_() { return random.nextInt(); }

        @Override public int m_188503_(int bound) { return random.nextInt(bound); }

        @Override public float m_188501_() { return random.nextFloat(); }

        @Override public double m_188500_() { return random.nextDouble(); }

        @Override public boolean m_188499_() { return random.nextBoolean(); }

        @Override public double m_188583_() { return random.nextGaussian(); }
    }
}
