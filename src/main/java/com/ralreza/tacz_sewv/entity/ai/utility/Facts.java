package com.ralreza.tacz_sewv.entity.ai.utility;

import com.ralreza.tacz_sewv.entity.ai.core.VehicleWeapons;

/**
 * Fixed engagement facts the vehicle AI plans with: the stand-off ring a
 * crewed hull keeps from each class of target, and the dead band around it
 * inside which the hull neither closes nor backs off.
 */
public final class Facts {

    /** Armour is fought from main-gun range. */
    static final double ARMOUR_RANGE = 64.0;
    static final double ARMOUR_DEADBAND = 10.0;
    /** Soldiers and players on foot are kept inside machine-gun range but out of grenade reach. */
    static final double INFANTRY_RANGE = 40.0;
    static final double INFANTRY_DEADBAND = 8.0;
    /** Any other creature. */
    static final double OTHER_RANGE = 32.0;
    static final double OTHER_DEADBAND = 6.0;

    private Facts() {}

    /** Preferred horizontal distance, in blocks, from a target of this class. */
    public static double preferredRange(VehicleWeapons.TargetCategory category) {
        return switch (category) {
            case VEHICLE -> ARMOUR_RANGE;
            case FACTION_UNIT, PLAYER -> INFANTRY_RANGE;
            default -> OTHER_RANGE;
        };
    }

    /**
     * Half-width of the hold band around {@link #preferredRange}: the hull holds
     * between ring - band and ring + band.
     */
    public static double rangeDeadband(VehicleWeapons.TargetCategory category) {
        return switch (category) {
            case VEHICLE -> ARMOUR_DEADBAND;
            case FACTION_UNIT, PLAYER -> INFANTRY_DEADBAND;
            default -> OTHER_DEADBAND;
        };
    }
}
