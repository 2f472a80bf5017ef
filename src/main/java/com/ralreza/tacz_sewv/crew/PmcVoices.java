package com.ralreza.tacz_sewv.crew;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** The PMC voice packs: each a key and, except for the default pack, the language's own name. */
public final class PmcVoices {

    /** {@code name} is {@code null} for the default pack. */
    public record Voice(String key, @Nullable String name) {
        /**
         * Redeclared so that callers see the accessor as nullable.
         */
        @Nullable
        public String name() {
            return name;
        }
    }

    public static final String DEFAULT = "pmc";

    /**
     * The first entry is the default pack. valid and of both stop at the first matching key, so
     * keys must stay unique.
     */
    public static final List<Voice> ALL = List.of(
            new Voice(DEFAULT, null),
            new Voice("pmc_cs", "Čeština"),
            new Voice("pmc_de", "Deutsch"),
            new Voice("pmc_es", "Español"),
            new Voice("pmc_fr", "Français"),
            new Voice("pmc_it", "Italiano"),
            new Voice("pmc_hu", "Magyar"),
            new Voice("pmc_nl", "Nederlands"),
            new Voice("pmc_pl", "Polski"),
            new Voice("pmc_ro", "Română"),
            new Voice("pmc_fi", "Suomi"),
            new Voice("pmc_sv", "Svenska"),
            new Voice("pmc_tr", "Türkçe"),
            new Voice("pmc_el", "Ελληνικά"),
            new Voice("ru",     "Русский"),
            new Voice("pmc_uk", "Українська"),
            new Voice("pmc_he", "עברית"),
            new Voice("pmc_th", "ไทย"),
            new Voice("pmc_zh", "中文"),
            new Voice("pmc_ja", "日本語")
    );

    private PmcVoices() { }

    public static boolean valid(String key) {
        // A null key matches nothing and returns false.
        for (Voice v : ALL) if (v.key().equals(key)) return true;
        return false;
    }

    /** Returns the key if it is known, otherwise {@link #DEFAULT}. */
    public static String sanitize(@Nullable String key) {
        // Null and unknown keys both fall back to DEFAULT, so the result is always a key in ALL.
        return key != null && valid(key) ? key : DEFAULT;
    }

    /** The roster entry for a key, or {@code null}. */
    @Nullable
    public static Voice of(String key) {
        for (Voice v : ALL) if (v.key().equals(key)) return v;
        // Also reached for a null key.
        return null;
    }
}
