package com.ralreza.tacz_sewv.entity.ai.core.gunnery;

/**
 * The classes a target can be in, each mapped to an order in {@link FireCommand}.
 *
 * <p>Hulls are classed by {@code mgFraction}, the share of a machine-gun round's damage the hull
 * lets through, plus whether any other round on the seat hurts it. Living targets without a hull
 * are troops or heavy creatures.</p>
 *
 * <p>{@link #UNSCORED} means no honest class: the hull could not be scored, or nothing on the seat
 * hurts it.</p>
 */
public enum TargetClass {
    /** Soft targets: the coax does most of its damage. */
    TROOPS,
    /** Hulls the coax only partly hurts. */
    LIGHT_ARMOUR,
    /** Hulls the coax barely hurts but another round does. */
    HARD_ARMOUR,
    /** Tough living targets and tripods. */
    HEAVY_CREATURE,
    /** No class could be given. */
    UNSCORED;

    /** At or above this machine-gun fraction a hull counts as unarmoured. */
    public static final double UNARMOURED_FRACTION = 0.50;
    /** Below this machine-gun fraction the coax has no useful effect. */
    public static final double NO_EFFECT_FRACTION = 0.05;

    /**
     * Examples: 0.6 gives TROOPS and 0.2 gives LIGHT_ARMOUR. 0.03 gives HARD_ARMOUR if another
     * round hurts, otherwise UNSCORED.
     */
    public static TargetClass ofHull(double mgFraction, boolean otherRoundHurts) {
        // A failed score has no class.
        if (Double.isNaN(mgFraction)) {
            return UNSCORED;
        }
        // A hull this permeable takes the troops order, coax first.
        if (mgFraction >= UNARMOURED_FRACTION) {
            return TROOPS;
        }
        // The bounds are half-open: exactly 0.05 is LIGHT_ARMOUR, and exactly 0.50 is TROOPS.
        return mgFraction < NO_EFFECT_FRACTION ? (otherRoundHurts ? HARD_ARMOUR : UNSCORED)
                : LIGHT_ARMOUR;
    }

    /** Living target with no hull: heavy creatures and tripods, or troops. */
    public static TargetClass ofLiving(boolean heavy) {
        return heavy ? HEAVY_CREATURE : TROOPS;
    }
}
