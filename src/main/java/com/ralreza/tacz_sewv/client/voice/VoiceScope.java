package com.ralreza.tacz_sewv.client.voice;

import com.ralreza.tacz_sewv.client.TdtSelection;
import com.ralreza.tacz_sewv.map.VehicleMarker;

import java.util.HashSet;

import javax.annotation.Nullable;

/**
 * Applies a spoken scope to the current tactical-menu selection.
 *
 * <p>Mutates {@link TdtSelection}.
 */
public final class VoiceScope {
    public static final String ALL = "ALL";
    public static final String SELECTED = "SELECTED";
    public static final String KIND = "KIND:";
    public static final String PLATOON = "PLATOON:";

    private VoiceScope() {
    }

    /**
     * Applies {@code scope}; returns whether the selection now matches it. A null or
     * {@code SELECTED} scope leaves the selection untouched and answers {@code true}.
     * A kind/platoon scope with no matching unit leaves the selection untouched and answers
     * {@code false}.
     */
    public static boolean apply(@Nullable String scope) {
        if (scope == null || scope.equals(SELECTED)) {
            return true;
        }
        // Every scope except SELECTED rescans first, so it acts on the units present now.
        TdtSelection.scan();
        if (scope.equals(ALL)) {
            TdtSelection.selectAll();
            // ALL with no units selected answers false.
            return TdtSelection.selectedCount() > 0;
        }
        var ids = new HashSet<Integer>();
        if (scope.startsWith(KIND)) {
            var kinds = new HashSet<VehicleMarker.Kind>();
            // Kinds are comma-separated. valueOf is case-sensitive, and unknown names are skipped
            // silently, so a scope with only unknown kinds matches nothing.
            for (var k : scope.substring(KIND.length()).split(",")) {
                try {
                    kinds.add(VehicleMarker.Kind.valueOf(k));
                } catch (IllegalArgumentException ignored) {
                }
            }
            for (var e : TdtSelection.scanned()) {
                if (kinds.contains(e.kind())) {
                    ids.add(e.id());
                }
            }
        } else if (scope.startsWith(PLATOON)) {
            var colour = scope.substring(PLATOON.length());
            for (var e : TdtSelection.byPlatoon().entrySet()) {
                // The colour must equal PlatoonColours.nameOf exactly, including case.
                if (PlatoonColours.nameOf(e.getKey()).equals(colour)) {
                    for (var u : e.getValue()) {
                        ids.add(u.id());
                    }
                }
            }
        }
        // A scope with neither prefix also ends here with false.
        if (ids.isEmpty()) {
            return false;
        }
        // Deselecting only after a match is found means a failed scope keeps the old selection.
        TdtSelection.deselectAll();
        for (int id : ids) {
            TdtSelection.select(id);
        }
        return true;
    }
}
