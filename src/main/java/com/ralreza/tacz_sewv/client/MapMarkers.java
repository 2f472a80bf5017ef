package com.ralreza.tacz_sewv.client;

import com.ralreza.tacz_sewv.map.FobMarker;
import com.ralreza.tacz_sewv.map.HelipadMarker;
import com.ralreza.tacz_sewv.map.MarkerOrder;
import com.ralreza.tacz_sewv.map.VehicleMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Client store of the map markers the server syncs (units and vehicles, helipads, the own FOB),
 * plus the map's unit selection (driver ids) and local order overrides shown while a waypoint is
 * dragged and until the server's marker catches up.
 */
public final class MapMarkers {
    /** An unpinned override is dropped once the server shows the same order, or after this long. */
    private static final long OVERRIDE_TTL_MS = 3_000;

    private record Preview(MarkerOrder order, boolean pinned, long since) {}

    private static List<VehicleMarker> markers = List.of();
    private static List<HelipadMarker> helipads = List.of();
    @Nullable
    private static FobMarker fob;
    /** Entity ids carrying a marker (hulls and their drivers), for {@link #isMarked}. */
    private static Set<Integer> marked = Set.of();
    private static final Set<Integer> SELECTED = new LinkedHashSet<>();
    private static final Map<Integer, Preview> OVERRIDES = new HashMap<>();

    private MapMarkers() {}

    /** Takes the server's latest markers; selected units whose marker is gone leave the selection. */
    public static void accept(List<VehicleMarker> units, List<HelipadMarker> pads, @Nullable FobMarker fobMarker) {
        markers = List.copyOf(units);
        helipads = List.copyOf(pads);
        fob = fobMarker;
        Set<Integer> ids = new HashSet<>();
        Set<Integer> drivers = new HashSet<>();
        for (VehicleMarker m : markers) {
            ids.add(m.vehicleId());
            if (m.driverId() != 0) {
                ids.add(m.driverId());
                drivers.add(m.driverId());
            }
        }
        marked = ids;
        SELECTED.retainAll(drivers);
    }

    public static Iterable<VehicleMarker> markers() {
        return markers;
    }

    public static Iterable<HelipadMarker> helipads() {
        return helipads;
    }

    @Nullable
    public static FobMarker fobMarker() {
        return fob;
    }

    /** Whether an entity carries a marker, as the hull or as its driver. */
    public static boolean isMarked(int entityId) {
        return marked.contains(entityId);
    }

    // ---- Selection (driver ids) ----

    public static boolean isSelected(VehicleMarker m) {
        return m.driverId() != 0 && SELECTED.contains(m.driverId());
    }

    /** The selected units' ids, in selection order. */
    public static Set<Integer> selected() {
        return SELECTED;
    }

    public static void clearSelection() {
        SELECTED.clear();
    }

    public static void addSelected(VehicleMarker m) {
        if (m.driverId() != 0) SELECTED.add(m.driverId());
    }

    public static void toggleSelected(VehicleMarker m) {
        if (m.driverId() == 0) return;
        if (!SELECTED.remove(m.driverId())) SELECTED.add(m.driverId());
    }

    // ---- Local order overrides ----

    /** The order to draw for {@code m}: a live local override, else the server's. */
    public static MarkerOrder effectiveOrder(VehicleMarker m) {
        Preview o = OVERRIDES.get(m.driverId());
        if (o == null) return m.order();
        // A released (unpinned) preview stands until the server agrees or it times out.
        if (!o.pinned() && (sameOrder(o.order(), m.order()) || System.currentTimeMillis() - o.since() > OVERRIDE_TTL_MS)) {
            OVERRIDES.remove(m.driverId());
            return m.order();
        }
        return o.order();
    }

    /** Shows {@code order} for the unit; a pinned override stands until dropped or replaced. */
    public static void override(int unitId, MarkerOrder order, boolean pinned) {
        OVERRIDES.put(unitId, new Preview(order, pinned, System.currentTimeMillis()));
    }

    public static void dropOverride(int unitId) {
        OVERRIDES.remove(unitId);
    }

    private static boolean sameOrder(MarkerOrder a, MarkerOrder b) {
        return a.type() == b.type() && a.target().equals(b.target()) && a.route().equals(b.route());
    }

    /**
     * Driver ids of own aircraft (fixed wing, rotary wing, drones) in {@code dim} within
     * {@code radius} blocks (horizontal) of (x, z) that pass {@code filter}.
     */
    public static Iterable<Integer> ownAircraftDrivers(ResourceKey<Level> dim, double x, double z, double radius,
                                                       @Nullable Predicate<VehicleMarker> filter) {
        List<Integer> out = new ArrayList<>();
        for (VehicleMarker m : markers) {
            if (m.allegiance() != VehicleMarker.Allegiance.OWN || m.driverId() == 0 || !dim.equals(m.dimension())) continue;
            if (m.kind() != VehicleMarker.Kind.FIXED_WING && m.kind() != VehicleMarker.Kind.ROTARY_WING
                    && m.kind() != VehicleMarker.Kind.DRONE) continue;
            double dx = m.x() - x, dz = m.z() - z;
            if (dx * dx + dz * dz > radius * radius || filter != null && !filter.test(m)) continue;
            if (!out.contains(m.driverId())) out.add(m.driverId());
        }
        return out;
    }
}
