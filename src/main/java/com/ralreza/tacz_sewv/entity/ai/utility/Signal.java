package com.ralreza.tacz_sewv.entity.ai.utility;

/**
 * The utility-AI inputs. A signal vector is a {@code double[]} of
 * {@code VALUES.length} entries indexed by {@link #ordinal()}; most signals
 * read 0..1, {@link #CAUTION} and {@link #CONFIDENCE} read -1..+1.
 */
public enum Signal {
    /** Constant 1: carries each action's base utility. */
    BASE,
    /** An enemy is in sight. */
    ENEMY_VISIBLE,
    /** The enemy is armour. */
    ENEMY_ARMOR,
    /** How far the enemy sits beyond effective range. */
    TOO_FAR,
    /** Incoming fire. */
    UNDER_FIRE,
    /** Force-ratio deficit: even 0, outnumbered 3:1 reads 1. */
    OUTNUMBERED,
    /** Enemy weight around the contact. */
    THREAT_DENSITY,
    /** No friendly support close by. */
    ALONE,
    /** Open ground around the unit. */
    OPEN,
    /** Slope of the ground to cross. */
    STEEP_GROUND,
    /** The unit is exposed to the enemy's line of fire. */
    EXPOSED,
    /** A shot is ready or was just fired. */
    RECENT_SHOT,
    /** Smoke is available. */
    SMOKE_READY,
    /** Health deficit: 0 at half health or more, 1 at none. */
    LOW_HEALTH,
    /** Contact was lost. */
    LOST_CONTACT,
    /** The doctrine's caution intent, -1..+1. */
    CAUTION,
    /** The composite confidence as a ranking signal, -1..+1. */
    CONFIDENCE;

    public static final Signal[] VALUES;

    static {
        // Caching avoids the new array that every values() call returns.
        VALUES = values();
    }
}
