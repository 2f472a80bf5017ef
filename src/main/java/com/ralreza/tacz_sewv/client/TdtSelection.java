package com.ralreza.tacz_sewv.client;

import com.ralreza.tacz_sewv.map.VehicleMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;

/**
 * The client's explicit unit selection (ids of ordering units) and the last scan of own units
 * that the select leaves and voice scopes group by platoon and by kind. An empty selection means
 * "every nearby unit" to the command scope.
 */
public final class TdtSelection {
    /** One scanned own unit; {@code platoon} is its platoon colour key, 0 for none. */
    public record Entry(int id, VehicleMarker.Kind kind, boolean isCommander, int platoon) {}

    private static final Set<Integer> SELECTED = new LinkedHashSet<>();
    private static List<Entry> scanned = List.of();

    private TdtSelection() {}

    /** Rescans own units from the map markers of the current dimension. */
    public static void scan() {
        Minecraft mc = Minecraft.m_91087_();
        List<Entry> out = new ArrayList<>();
        if (mc.f_91073_ != null) {
            for (VehicleMarker m : MapMarkers.markers()) {
                if (m.allegiance() != VehicleMarker.Allegiance.OWN || m.driverId() == 0
                        || !mc.f_91073_.m_46472_().equals(m.dimension())) continue;
                out.add(new Entry(m.driverId(), m.kind(), m.isCommanderUnit(), m.platoonColorRgb()));
            }
        }
        scanned = List.copyOf(out);
    }

    public static Iterable<Entry> scanned() {
        return scanned;
    }

    /** Scanned units by platoon key (platooned units only), in key order. */
    public static Map<Integer, List<Entry>> byPlatoon() {
        Map<Integer, List<Entry>> out = new TreeMap<>();
        for (Entry e : scanned) {
            if (e.platoon() != 0) out.computeIfAbsent(e.platoon(), k -> new ArrayList<>()).add(e);
        }
        return out;
    }

    /** Scanned units by kind, in kind order. */
    public static Map<VehicleMarker.Kind, List<Entry>> byKind() {
        Map<VehicleMarker.Kind, List<Entry>> out = new EnumMap<>(VehicleMarker.Kind.class);
        for (Entry e : scanned) out.computeIfAbsent(e.kind(), k -> new ArrayList<>()).add(e);
        return out;
    }

    /** How many different units a group holds. */
    public static int distinctCount(List<Entry> group) {
        Set<Integer> ids = new HashSet<>();
        for (Entry e : group) ids.add(e.id());
        return ids.size();
    }

    public static boolean anySelected(List<Entry> group) {
        for (Entry e : group) if (SELECTED.contains(e.id())) return true;
        return false;
    }

    /** Deselects the group when any of it is selected, else selects all of it. */
    public static void toggleGroup(List<Entry> group) {
        boolean off = anySelected(group);
        for (Entry e : group) {
            if (off) SELECTED.remove(e.id());
            else SELECTED.add(e.id());
        }
    }

    public static Collection<Integer> selected() {
        return SELECTED;
    }

    public static int selectedCount() {
        return SELECTED.size();
    }

    public static void select(int id) {
        SELECTED.add(id);
    }

    /** Selects every scanned unit. */
    public static void selectAll() {
        for (Entry e : scanned) SELECTED.add(e.id());
    }

    public static void deselectAll() {
        SELECTED.clear();
    }
}
