package com.ralreza.tacz_sewv.item;

import java.util.Locale;

/** Which class of target a plane attack order may engage. */
public enum PlaneRole {
    /** Engages everything. */
    AUTO,
    /** Ground targets only. */
    CAS,
    /** Planes only. */
    FIGHTER;

    public PlaneRole next() {
        PlaneRole[] v = values();
        // floorMod wraps the last role back to the first: FIGHTER.next() is AUTO.
        return v[Math.floorMod(ordinal() + 1, v.length)];
    }

    public PlaneRole previous() {
        PlaneRole[] v = values();
        // Adding v.length keeps the argument non-negative, so AUTO.previous() is FIGHTER.
        return v[Math.floorMod(ordinal() + v.length - 1, v.length)];
    }

    /** Whether this role may engage a target of the given kind. */
    public boolean allows(boolean targetIsPlane) {
        return switch (this) {
            case AUTO -> true;
            case CAS -> !targetIsPlane;
            case FIGHTER -> targetIsPlane;
        };
    }

    /** Lowercase persistence key. */
    public String key() {
        // Locale.ROOT keeps keys identical under every default locale, so byKey still matches what
        // was saved.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Restore by enum ordinal; out-of-range values fall back to AUTO. */
    public static PlaneRole byOrdinal(int ordinal) {
        PlaneRole[] v = values();
        return ordinal >= 0 && ordinal < v.length ? v[ordinal] : AUTO;
    }

    /** Restore by {@link #key()}; unknown values fall back to AUTO. */
    public static PlaneRole byKey(String key) {
        for (PlaneRole r : values()) {
            if (r.key().equals(key)) return r;
        }
        return AUTO;
    }
}
