// Stand-in for Brigadier 1.0.18 com.mojang.brigadier.suggestion.Suggestions (not served by any registry).
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Suggestions {
    private final List<Suggestion> suggestions;

    public Suggestions(List<Suggestion> suggestions) {
        this.suggestions = suggestions;
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    public boolean isEmpty() {
        return suggestions.isEmpty();
    }

    /** Drops repeated texts and sorts the rest case-insensitively. */
    public static Suggestions create(List<Suggestion> suggestions) {
        Map<String, Suggestion> unique = new LinkedHashMap<>();
        for (Suggestion s : suggestions) {
            // Repeats are matched on text alone, whatever their start, while Brigadier compares
            // whole suggestions after widening them to one shared range.
            unique.putIfAbsent(s.getText(), s);
        }
        List<Suggestion> sorted = new ArrayList<>(unique.values());
        sorted.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
        return new Suggestions(sorted);
    }
}
