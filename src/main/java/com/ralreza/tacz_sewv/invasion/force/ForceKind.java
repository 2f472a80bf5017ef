package com.ralreza.tacz_sewv.invasion.force;

import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import javax.annotation.Nullable;

/**
 * The deployable categories of a team's force. Vehicle categories have their
 * own pools and counts; infantry is configured separately in {@link InfantrySpec}.
 */
public enum ForceKind {
    /**
     * Order matters: BaseForce sends deploy kinds as an ordinal bitmask and offers them in this
     * order.
     */
    GROUND("ground"),
    ROTOR("rotor"),
    PLANE("plane"),
    INFANTRY("infantry");

    /** The vehicle categories. */
    public static final ForceKind[] VEHICLES = {GROUND, ROTOR, PLANE};

    private final String key;

    ForceKind(String key) {
        this.key = key;
    }

    /** Stable identifier used in saved tags. */
    public String key() {
        return key;
    }

    public boolean isVehicle() {
        return this != INFANTRY;
    }

    public boolean isAircraft() {
        return this == ROTOR || this == PLANE;
    }

    /**
     * The matching {@link com.ralreza.tacz_sewv.util.WorldVehiclePools} category.
     * Null for infantry (no vehicle pool backs it).
     */
    @Nullable
    public com.ralreza.tacz_sewv.util.WorldVehiclePools.Category poolCategory() {
        return switch (this) {
            case GROUND -> com.ralreza.tacz_sewv.util.WorldVehiclePools.Category.GROUND;
            case ROTOR -> com.ralreza.tacz_sewv.util.WorldVehiclePools.Category.ROTOR;
            case PLANE -> com.ralreza.tacz_sewv.util.WorldVehiclePools.Category.PLANE;
            case INFANTRY -> null;
        };
    }

    /** Maps any int onto a kind, wrapping modulo the kind count. */
    public static ForceKind fromOrdinal(int ordinal) {
        ForceKind[] vals = values();
        // floorMod keeps every int in range: -1 maps to INFANTRY, 5 to ROTOR.
        return vals[Math.floorMod(ordinal, vals.length)];
    }

    @Nullable
    public static ForceKind byKey(String key) {
        // Keys match exactly; a null or unknown key gives null.
        for (ForceKind kind : values()) if (kind.key.equals(key)) return kind;
        return null;
    }
}
