package com.ralreza.tacz_sewv.map;

import com.ralreza.tacz_sewv.crew.CrewFacts;

/**
 * Marker colours per faction. The client config carries no colour entries, so the configured colour is
 * the built-in one: PMC blue, RU red, US green.
 */
public final class FactionColors {
    private FactionColors() {}

    /** Opaque ARGB of {@code faction}; a null faction is grey. */
    public static int configArgb(CrewFacts.Faction faction) {
        if (faction == null) return 0xFFAAAAAA;
        return switch (faction) {
            case PMC -> 0xFF3FA9F5;
            case RU -> 0xFFE0403A;
            case US -> 0xFF5FC35A;
        };
    }

    /** The faction colour mixed half and half with a marker tint; tint 0 means none. */
    public static int displayArgb(CrewFacts.Faction faction, int tintRgb) {
        int base = configArgb(faction);
        if ((tintRgb & 0xFFFFFF) == 0) return base;
        int r = (((base >> 16) & 0xFF) + ((tintRgb >> 16) & 0xFF)) / 2;
        int g = (((base >> 8) & 0xFF) + ((tintRgb >> 8) & 0xFF)) / 2;
        int b = ((base & 0xFF) + (tintRgb & 0xFF)) / 2;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }
}
