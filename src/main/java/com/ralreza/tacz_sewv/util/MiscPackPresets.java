package com.ralreza.tacz_sewv.util;

import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Curated Misc Cues and Advanced Armor tables per {@link VehiclePackPresets.Pack}: the
 * {@link WorldVehicleClasses} analogue of the pack's pool presets.
 */
public final class MiscPackPresets {

    /** One pack's tables; every CueKind and every faction has a (possibly empty) immutable list. */
    public record Tables(Map<WorldVehicleClasses.CueKind, List<String>> cues,
                         Map<TankSpawner.TankFaction, List<String>> armor) {
    }

    private static final Tables NONE = new Builder("").freeze();
    private static final Tables SUPERB_WARFARE = superbWarfare();

    private MiscPackPresets() {
    }

    /** The curated tables of {@code pack}; all lists empty for a pack without any. */
    public static Tables tables(VehiclePackPresets.Pack pack) {
        return pack == VehiclePackPresets.SUPERB_WARFARE ? SUPERB_WARFARE : NONE;
    }

    /** Ordered, de-duplicated builder over every CueKind and faction. */
    private static final class Builder {
        private final String ns;
        private final Map<WorldVehicleClasses.CueKind, List<String>> cues = new EnumMap<>(WorldVehicleClasses.CueKind.class);
        private final Map<TankSpawner.TankFaction, List<String>> armor = new EnumMap<>(TankSpawner.TankFaction.class);

        Builder(String ns) {
            this.ns = ns;
            for (WorldVehicleClasses.CueKind k : WorldVehicleClasses.CueKind.values()) cues.put(k, new ArrayList<>());
            for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) armor.put(f, new ArrayList<>());
        }

        Builder cue(WorldVehicleClasses.CueKind kind, String... paths) {
            List<String> list = cues.get(kind);
            for (String path : paths) {
                String id = ns + ":" + path;
                if (!list.contains(id)) list.add(id);
            }
            return this;
        }

        Tables freeze() {
            Map<WorldVehicleClasses.CueKind, List<String>> c = new EnumMap<>(WorldVehicleClasses.CueKind.class);
            cues.forEach((k, list) -> c.put(k, List.copyOf(list)));
            Map<TankSpawner.TankFaction, List<String>> a = new EnumMap<>(TankSpawner.TankFaction.class);
            armor.forEach((f, list) -> a.put(f, List.copyOf(list)));
            return new Tables(Collections.unmodifiableMap(c), Collections.unmodifiableMap(a));
        }
    }

    /** Superb Warfare ({@code superbwarfare}). */
    private static Tables superbWarfare() {
        // No advanced armour is curated for the base pack; every faction's list stays empty.
        return new Builder("superbwarfare")
                .cue(WorldVehicleClasses.CueKind.TURRET, "bmp_2", "lav_150")
                .freeze();
    }
}
