package com.ralreza.tacz_sewv.entity.ai.targeting;

import java.util.Locale;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * One rung of a unit's priority stack: an entity type, a mod, a vehicle category,
 * an entity-type tag or a predefined group.
 */
public record StackEntry(StackEntry.Kind kind, String value) {

    public enum Kind {
        TYPE,     // exact entity type id
        MOD,      // everything from a mod
        CATEGORY, // vehicle target category
        TAG,      // any entity-type tag
        GROUP     // one of the predefined groups
    }

    // The predefined target groups. Only heavy_creature is excludable.
    public enum Group {
        HARD_ARMOUR("hard_armour", false),
        LIGHT_ARMOUR("light_armour", false),
        UNARMOURED_VEHICLE("unarmoured_vehicle", false),
        EMPLACEMENTS("emplacements", false),
        AIRCRAFT("aircraft", false),
        HEAVY_CREATURE("heavy_creature", true),
        TROOPS("troops", false),
        PLAYERS("players", false);

        public final String key;
        public final boolean excludable;

        Group(String key, boolean excludable) {
            this.key = key;
            this.excludable = excludable;
        }

        @Nullable
        public static Group byKey(String key) {
            for (Group g : values()) if (g.key.equals(key)) return g;
            return null;
        }
    }

    /** Parses {@code group:<key>}, {@code cat:<path>}, {@code @<namespace>},
     *  {@code #<id>} or a plain {@code <id>}; {@code value} is stored lower-cased.
     *  Returns null for anything malformed or longer than 128 characters. */
    @Nullable
    public static StackEntry parse(@Nullable String raw) {
        if (raw == null) return null;
        // The string is trimmed and lower-cased before the prefix checks, so " GROUP:Troops "
        // parses as the troops group. The 128 limit counts the prefix.
        String s = raw.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty() || s.length() > 128) return null;
        if (s.startsWith("group:")) {
            // An unknown group key gives null; it never falls back to some other group.
            Group g = Group.byKey(s.substring("group:".length()));
            return g == null ? null : new StackEntry(Kind.GROUP, g.key);
        } else if (s.startsWith("cat:")) {
            String v = s.substring("cat:".length());
            return validPath(v) ? new StackEntry(Kind.CATEGORY, v) : null;
        } else if (s.startsWith("@")) {
            String v = s.substring(1);
            return validNamespace(v) ? new StackEntry(Kind.MOD, v) : null;
        } else if (s.startsWith("#")) {
            String v = s.substring(1);
            return validId(v) ? new StackEntry(Kind.TAG, v) : null;
        }
        // A plain id needs a namespace. "minecraft:zombie" parses, but "zombie" is rejected.
        return validId(s) ? new StackEntry(Kind.TYPE, s) : null;
    }

    /** Text form with its prefix, the inverse of {@link #parse}. */
    public String text() {
        // parse only stores validated lower-case values, so parsing this text gives back an equal
        // entry.
        return switch (kind) {
            case TYPE -> value;
            case MOD -> "@" + value;
            case CATEGORY -> "cat:" + value;
            case TAG -> "#" + value;
            case GROUP -> "group:" + value;
        };
    }

    /** Specificity order: a type rung outranks a tag rung outranks a mod rung
     *  outranks a category or group. */
    public int specificity() {
        return switch (kind) {
            case TYPE -> 4;
            case TAG -> 3;
            case MOD -> 2;
            case CATEGORY, GROUP -> 1;
        };
    }

    /** An exclusion holds while its specificity is set and at least that of the
     *  matching priority rung. */
    public static boolean stillExcluded(int excludedSpecificity, int prioritySpecificity) {
        // A specificity of 0 means no exclusion. A tag exclusion (3) against a type priority (4)
        // gives false, so the priority wins. At equal specificity the exclusion holds.
        return excludedSpecificity > 0 && excludedSpecificity >= prioritySpecificity;
    }

    @Nullable
    public Group group() {
        return kind == Kind.GROUP ? Group.byKey(value) : null;
    }

    /** Whether this rung may be excluded: a type only if it is not a vehicle type, a
     *  group only if the group is excludable, anything else always. */
    public boolean excludable(java.util.function.Predicate<String> isVehicleType) {
        return switch (kind) {
            case TYPE -> !isVehicleType.test(value);
            // The null check covers a GROUP entry built directly with a value that parse would
            // reject.
            case GROUP -> group() != null && group().excludable;
            case MOD, CATEGORY, TAG -> true;
        };
    }

    private static boolean validId(String s) {
        int colon = s.indexOf(':');
        // The id needs exactly one colon with text on both sides, so ":a", "a:" and "a:b:c" all
        // fail.
        if (colon <= 0 || colon == s.length() - 1 || s.indexOf(':', colon + 1) >= 0) return false;
        return validNamespace(s.substring(0, colon)) && validPath(s.substring(colon + 1));
    }

    private static boolean validNamespace(String s) {
        if (s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.')) return false;
        }
        return true;
    }

    private static boolean validPath(String s) {
        if (s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.' || c == '/'))
                return false;
        }
        return true;
    }
}
