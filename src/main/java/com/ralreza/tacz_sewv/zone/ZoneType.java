package com.ralreza.tacz_sewv.zone;

import java.util.Locale;

/**
 * Zone types a chunk can have; NEUTRAL is the default.
 */
public enum ZoneType {
    NEUTRAL,
    PRIORITY,
    NOZONE;

    public static ZoneType byId(int id) {
        ZoneType[] all = values();
        // Out-of-range ids, including bad stored bytes, resolve to NEUTRAL instead of throwing.
        return id < 0 || id >= all.length ? NEUTRAL : all[id];
    }

    /** Parses a PRIORITY or NOZONE name or alias; null if unknown. */
    public static ZoneType parse(String s) {
        // Locale.ROOT keeps the lowercasing independent of the default locale; NEUTRAL has no
        // alias.
        return switch (s.toLowerCase(Locale.ROOT)) {
            case "prioritization", "priority" -> PRIORITY;
            case "nozone", "no_zone" -> NOZONE;
            default -> null;
        };
    }
}
