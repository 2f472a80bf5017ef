package com.ralreza.tacz_sewv.crew;

import java.util.List;

/**
 * The name pools PMC units may be named from, by category key. A player's identity picks one
 * category, or {@code RANDOM} for any.
 */
public final class NamePools {

    private static final NamePools BUILT_IN = new NamePools(List.of(
            "ENGLISH", "GERMAN", "FRENCH", "SPANISH", "ITALIAN", "POLISH", "RUSSIAN", "NORDIC", "JAPANESE", "CHINESE"));

    private final List<String> categories;

    private NamePools(List<String> categories) {
        this.categories = categories;
    }

    /** The pools in use. */
    public static NamePools active() {
        return BUILT_IN;
    }

    /** Category keys, in display order. */
    public List<String> categoryKeys() {
        return categories;
    }
}
