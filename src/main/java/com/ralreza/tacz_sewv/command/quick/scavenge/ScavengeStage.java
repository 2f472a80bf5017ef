package com.ralreza.tacz_sewv.command.quick.scavenge;

import java.util.Locale;

/**
 * Stages of a scavenge trip; tally lines are listed in this order.
 */
public enum ScavengeStage {
    /** Ammunition, including rounds unloaded from magazines. */
    AMMO,
    /** Recover fielded assets whole (packable emplacement vehicle hulls). Also lifts reachable ground mines back
     * into the pockets. */
    EMPLACEMENT,
    /**
     * No description is given; it is listed between emplacements and armor.
     */
    UTILITY,
    /** Armor to wear; the swapped-out piece goes back to the source. */
    ARMOR;

    /**
     * Lower-case name forms the tally translation key, so renaming a constant changes that key.
     */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }
}
