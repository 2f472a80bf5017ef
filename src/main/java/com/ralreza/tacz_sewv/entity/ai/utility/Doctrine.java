package com.ralreza.tacz_sewv.entity.ai.utility;

import java.util.Locale;
import java.util.UUID;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * A player's doctrine: one integer slider per {@link Axis}, each {@code -5..+5}.
 * The owner's doctrine governs the owned PMCs; every other unit runs the
 * neutral doctrine (all axes 0). Immutable.
 */
public final class Doctrine {

    /** Slider bound: each axis runs {@code -MAX_RAW..+MAX_RAW}. */
    public static final int MAX_RAW = 5;

    /**
     * The doctrine axes. Declaration order is the column order of
     * {@link DoctrinePresets} rows, the order of {@code /doctrine set} and the
     * order of the synced axis arrays, so constants must not be reordered.
     */
    public enum Axis {
        AGGRESSION,
        PRESERVATION,
        INITIATIVE,
        SUPPORT_RELIANCE,
        MANEUVER,
        COHESION,
        RISK_TOLERANCE,
        TARGET_PRIORITY;

        public static final Axis[] VALUES;

        static {
            // Caching avoids the new array that every values() call returns.
            VALUES = values();
        }
    }

    /** How a caution reading (0 = reckless, 1 = careful) reads as a temperament. */
    public enum Temperament {
        BOLD,
        STEADY,
        CAUTIOUS;

        /** Below a third is bold, above two thirds cautious, steady in between (bounds included). */
        public static Temperament of(double caution) {
            // A NaN caution fails both tests and reads as steady.
            if (caution < 1.0 / 3.0) return BOLD;
            if (caution > 2.0 / 3.0) return CAUTIOUS;
            return STEADY;
        }
    }

    /** All axes 0. */
    public static final Doctrine NEUTRAL = new Doctrine(new int[Axis.VALUES.length]);

    private final int[] axes;

    private Doctrine(int[] axes) {
        this.axes = axes;
    }

    /**
     * A doctrine from raw slider values in axis order. Each value is clamped to
     * {@code -5..+5}; missing trailing axes read 0 and extra values are dropped.
     */
    public static Doctrine ofAxes(int[] raw) {
        int[] a = new int[Axis.VALUES.length];
        // Example: {7, -2} gives +5, -2 and 0 for every later axis.
        for (int i = 0; i < a.length && i < raw.length; i++) {
            a[i] = Math.max(-MAX_RAW, Math.min(MAX_RAW, raw[i]));
        }
        return new Doctrine(a);
    }

    /**
     * The doctrine a unit fights under: its owner's stored doctrine for an owned
     * PMC, otherwise {@link #NEUTRAL}. An owner without a stored doctrine also
     * gives {@link #NEUTRAL}.
     */
    public static Doctrine forCrew(AbstractUnit unit) {
        if (!(unit instanceof PmcUnitEntity pmc)) return NEUTRAL;
        UUID owner = pmc.getOwnerUUID();
        // Client-side copies never read saved data, so they stay neutral.
        if (owner == null || pmc.m_9236_().m_5776_()) return NEUTRAL;
        Doctrine d = PlayerDoctrineData.get(pmc.m_9236_()).getDoctrine(owner);
        return d != null ? d : NEUTRAL;
    }

    /** The slider value, {@code -5..+5}. */
    public int raw(Axis axis) {
        return axes[axis.ordinal()];
    }

    /** The axis normalised to {@code -1..+1}: +5 reads 1.0, -2 reads -0.4. */
    public double get(Axis axis) {
        return axes[axis.ordinal()] / (double) MAX_RAW;
    }

    /** Every axis at 0. */
    public boolean isNeutral() {
        for (int v : axes) {
            if (v != 0) return false;
        }
        return true;
    }

    /**
     * The doctrine's own caution intent on {@code 0..1} (0.5 for a neutral
     * doctrine): preservation raises it, aggression and risk tolerance lower it.
     */
    public static double cautionCentre(Doctrine d) {
        // Each axis moves it by up to a sixth, so the three at full stretch reach exactly 0 or 1.
        // Preservation +1 alone gives 0.5 + 1/6, about 0.67.
        double lean = d.get(Axis.PRESERVATION) - d.get(Axis.AGGRESSION) - d.get(Axis.RISK_TOLERANCE);
        return Math.max(0.0, Math.min(1.0, 0.5 + lean / 6.0));
    }

    /** The axes as shown by {@code /doctrine show}, e.g. {@code aggression +5, preservation 0, ...}. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Axis a : Axis.VALUES) {
            if (sb.length() > 0) sb.append(", ");
            int v = raw(a);
            sb.append(a.name().toLowerCase(Locale.ROOT)).append(' ').append(v > 0 ? "+" + v : String.valueOf(v));
        }
        return sb.toString();
    }
}
