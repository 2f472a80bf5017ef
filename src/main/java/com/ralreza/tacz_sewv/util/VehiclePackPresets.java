package com.ralreza.tacz_sewv.util;

import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Known vehicle packs and their curated pools: per pack a {@code faction -> category -> <namespace>:<path>}
 * table of vehicle entity ids. {@link VehiclePackIndex} assesses the installed ones; the first pack
 * (Superb Warfare's own vehicles) also seeds a new world's {@link WorldVehiclePools}.
 */
public final class VehiclePackPresets {

    /** One vehicle pack: the mod that adds the vehicles and its curated pools. */
    public static final class Pack {
        /** The mod id the pack's vehicles come from; the pack counts as installed when it is loaded. */
        public final String modId;
        /** faction -> category -> ids; every faction and category present, lists immutable. */
        private final Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> pools;

        private Pack(String modId, Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> pools) {
            this.modId = modId;
            this.pools = pools;
        }
    }

    // Faction sets for Builder.put; declared above the packs, which read them while initialising.
    private static final List<TankSpawner.TankFaction> RU = List.of(TankSpawner.TankFaction.RU);
    private static final List<TankSpawner.TankFaction> US = List.of(TankSpawner.TankFaction.US);
    private static final List<TankSpawner.TankFaction> PMC = List.of(TankSpawner.TankFaction.PMC);
    private static final List<TankSpawner.TankFaction> ALL = List.of(TankSpawner.TankFaction.values());

    /** Superb Warfare's own vehicles. */
    static final Pack SUPERB_WARFARE = superbWarfare();

    /** Every known pack, in display order. */
    private static final List<Pack> PACKS = List.of(SUPERB_WARFARE);

    private VehiclePackPresets() {
    }

    public static Iterable<Pack> packs() {
        return PACKS;
    }

    /** The curated ids of one pool of {@code pack}; empty when the pack curates none. */
    public static List<String> pool(Pack pack, TankSpawner.TankFaction faction, WorldVehiclePools.Category category) {
        return pack.pools.get(faction).get(category);
    }

    /** Distinct ids declared for {@code faction} over all categories. */
    public static int factionCount(Pack pack, TankSpawner.TankFaction faction) {
        Set<String> ids = new LinkedHashSet<>();
        pack.pools.get(faction).values().forEach(ids::addAll);
        return ids.size();
    }

    /** Every id of {@code pack}, factions then categories in enum order, first occurrence kept. */
    public static Collection<String> allIds(Pack pack) {
        Set<String> out = new LinkedHashSet<>();
        for (Map<WorldVehiclePools.Category, List<String>> byCat : pack.pools.values()) {
            byCat.values().forEach(out::addAll);
        }
        return Collections.unmodifiableSet(out);
    }

    /** Ordered, de-duplicated per-faction, per-category builder. */
    private static final class Builder {
        private final String ns;
        private final Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> data =
                new EnumMap<>(TankSpawner.TankFaction.class);

        Builder(String ns) {
            this.ns = ns;
            // Every faction and category starts empty, so a pool the pack never fills reads as an
            // empty list rather than null.
            for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
                Map<WorldVehiclePools.Category, List<String>> byCat = new EnumMap<>(WorldVehiclePools.Category.class);
                for (WorldVehiclePools.Category c : WorldVehiclePools.Category.values()) byCat.put(c, new ArrayList<>());
                data.put(f, byCat);
            }
        }

        /** Adds {@code paths} to one pool of each of {@code factions}. */
        Builder put(WorldVehiclePools.Category category, List<TankSpawner.TankFaction> factions, String... paths) {
            for (TankSpawner.TankFaction f : factions) {
                List<String> list = data.get(f).get(category);
                for (String path : paths) {
                    String id = ns + ":" + path;
                    if (!list.contains(id)) list.add(id);
                }
            }
            return this;
        }

        Pack freeze(String modId) {
            Map<TankSpawner.TankFaction, Map<WorldVehiclePools.Category, List<String>>> out =
                    new EnumMap<>(TankSpawner.TankFaction.class);
            data.forEach((f, byCat) -> {
                Map<WorldVehiclePools.Category, List<String>> frozen = new EnumMap<>(WorldVehiclePools.Category.class);
                byCat.forEach((c, list) -> frozen.put(c, List.copyOf(list)));
                out.put(f, Collections.unmodifiableMap(frozen));
            });
            return new Pack(modId, Collections.unmodifiableMap(out));
        }
    }

    /** Superb Warfare ({@code superbwarfare}). */
    private static Pack superbWarfare() {
        return new Builder("superbwarfare")
                .put(WorldVehiclePools.Category.GROUND, RU, "bmp_2")
                .put(WorldVehiclePools.Category.GROUND, US, "lav_150")
                .put(WorldVehiclePools.Category.GROUND, PMC, "lav_150", "bmp_2")
                .put(WorldVehiclePools.Category.SURFACE, ALL, "speedboat")
                .put(WorldVehiclePools.Category.ROTOR, ALL, "ah_6")
                .put(WorldVehiclePools.Category.PLANE, ALL, "a_10a")
                .put(WorldVehiclePools.Category.TOW, ALL, "type_63", "mle_1934")
                .put(WorldVehiclePools.Category.MORTAR, ALL, "mortar")
                .freeze("superbwarfare");
    }
}
