/*
 * Tallies reserved amounts per source and per item key in a nested map. Sources are keyed by any
 * Object and compared by equals and hashCode; an unknown source or key reads as 0.
 */
package com.ralreza.tacz_sewv.command.quick.scavenge;

import java.util.HashMap;
import java.util.Map;

/**
 * Amounts already reserved at each loot source, per item key.
 */
final class Reservations {
    /**
     * A source is present only while its inner map holds at least one key, because add skips empty
     * plans and remove drops a map once it is emptied.
     */
    private final Map<Object, Map<String, Integer>> bySource = new HashMap<>();

    int reserved(final Object source, final String key) {
        Map<String, Integer> held = this.bySource.get(source);
        return held == null ? 0 : held.getOrDefault(key, 0);
    }

    boolean any(final Object source) {
        return this.bySource.containsKey(source);
    }

    void add(final Object source, final Map<String, Integer> plan) {
        if (plan.isEmpty()) {
            return;
        }
        Map<String, Integer> held = this.bySource.computeIfAbsent(source, s -> new HashMap<>());
        plan.forEach((key, amount) -> held.merge(key, amount, Integer::sum));
    }

    void remove(final Object source, final Map<String, Integer> plan) {
        Map<String, Integer> held = this.bySource.get(source);
        if (held == null) {
            return;
        }
        // An amount at or above what is held drops the key. With 5 held, removing 3 leaves 2, and
        // removing 5 or 7 removes the key. Keys never reserved are ignored.
        plan.forEach((key, amount) -> held.computeIfPresent(key,
            (k, old) -> old <= amount ? null : old - amount));
        if (held.isEmpty()) {
            this.bySource.remove(source);
        }
    }
}
