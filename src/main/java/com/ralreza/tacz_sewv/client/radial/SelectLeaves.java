package com.ralreza.tacz_sewv.client.radial;

import com.ralreza.tacz_sewv.client.TdtSelection;
import com.ralreza.tacz_sewv.command.quick.QuickCommandRegistry;
import com.ralreza.tacz_sewv.map.VehicleMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * The quick wheel's <b>select</b> category — leaves built from the groups in
 * {@link TdtSelection}: one per platoon and one per kind. Each leaf toggles its whole group
 * via {@link TdtSelection#toggleGroup} and reports <i>checked</i> while any member is
 * selected. Groups are computed on demand, so the leaves reflect the current data each time
 * they are built.
 */
final class SelectLeaves {

    private SelectLeaves() {}

    /**
     * Builds the select category: a leaf per non-empty platoon (a star glyph when it holds a
     * commander, a flag otherwise) and a leaf per non-empty kind, each labelled with the group's
     * distinct unit count. {@code null} when there are no groups.
     */
    @Nullable
    static WedgeEntry.CategoryEntry category() {
        List<WedgeEntry> leaves = new ArrayList<>();

        // Platoons — one toggleable leaf per platoon, tinted with the platoon's colour key.
        for (Map.Entry<Integer, List<TdtSelection.Entry>> pl : TdtSelection.byPlatoon().entrySet()) {
            List<TdtSelection.Entry> units = pl.getValue();
            if (units.isEmpty()) continue; // an empty platoon has no units to select
            boolean cmdr = units.stream().anyMatch(TdtSelection.Entry::isCommander);
            // The id carries the platoon key, which group parses back; the key's low 24 bits
            // become the RGB tint.
            leaves.add(new WedgeEntry.PipelineEntry(
                    QuickCommandRegistry.labelKey("select.platoon"), cmdr ? "\u2605" : "\u2691",
                    "select_platoon:" + pl.getKey(),
                    pl.getKey() & 0xFFFFFF,
                    new Object[] {TdtSelection.distinctCount(units)}));
        }

        // Kinds — one toggleable leaf per kind.
        for (Map.Entry<VehicleMarker.Kind, List<TdtSelection.Entry>> kind : TdtSelection.byKind().entrySet()) {
            List<TdtSelection.Entry> units = kind.getValue();
            if (units.isEmpty()) continue;
            // The id uses the enum's name unchanged so that Kind.valueOf in group can read it
            // back; only the label key is lower-cased.
            leaves.add(new WedgeEntry.PipelineEntry(
                    QuickCommandRegistry.labelKey("kind." + kind.getKey().name().toLowerCase(Locale.ROOT)),
                    kindGlyph(kind.getKey()), "select_kind:" + kind.getKey().name(),
                    0x9AA7B4, new Object[] {TdtSelection.distinctCount(units)}));
        }

        // No groups means no select category; null signals the caller to leave it out.
        if (leaves.isEmpty()) return null;
        return new WedgeEntry.CategoryEntry(QuickCommandRegistry.labelKey("cat.select"),
                "\u25c9", 0x9AA7B4, leaves);
    }

    /** Toggles a group's whole selection (via {@link TdtSelection#toggleGroup}) — the select leaf's execution. */
    static void toggle(String pipelineId) {
        List<TdtSelection.Entry> group = group(pipelineId);
        // An empty or unresolvable group is never handed to toggleGroup.
        if (!group.isEmpty()) TdtSelection.toggleGroup(group);
    }

    /** Whether any of a group's units is currently selected — the leaf's checked state. */
    static boolean checked(String pipelineId) {
        // The group is looked up again on every call, so the checked state follows the current
        // selection data.
        return TdtSelection.anySelected(group(pipelineId));
    }

    /** Resolves a {@code select_*} leaf id to its current group, or empty for a malformed id. */
    private static List<TdtSelection.Entry> group(String pipelineId) {
        // One catch covers both the NumberFormatException from parseInt and an unknown name passed
        // to Kind.valueOf.
        try {
            if (pipelineId.startsWith("select_platoon:")) {
                int id = Integer.parseInt(pipelineId.substring("select_platoon:".length()));
                // A platoon that no longer exists resolves to an empty group.
                return TdtSelection.byPlatoon().getOrDefault(id, List.of());
            }
            if (pipelineId.startsWith("select_kind:")) {
                VehicleMarker.Kind kind = VehicleMarker.Kind.valueOf(pipelineId.substring("select_kind:".length()));
                return TdtSelection.byKind().getOrDefault(kind, List.of());
            }
        } catch (IllegalArgumentException ignored) {
            // fall through — an unparseable id selects nothing
        }
        return List.of();
    }

    /** The glyph shown on a kind's select leaf. */
    private static String kindGlyph(VehicleMarker.Kind kind) {
        return switch (kind) {
            case INFANTRY_MEDIC -> "\u271A";
            case INFANTRY_ENGINEER, INFANTRY_COMBAT_ENGINEER -> "\u2692";
            case INFANTRY_COMMANDER -> "\u2605";
            case FIXED_WING, ROTARY_WING, DRONE -> "\u2708";
            case ARMOR, MECHANIZED, ANTI_AIR -> "\u25AC";
            case SURFACE_COMBATANT -> "\u2693";
            case ARTILLERY, MISSILE_SYSTEM, EMPLACEMENT -> "\u2739";
            // Kinds without a glyph of their own share this one.
            default -> "\u263A";
        };
    }
}
