package com.ralreza.tacz_sewv.entity.ai.support.mines;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * Data-driven answer to how a pool item is laid as a mine and how far apart
 * charges go.
 *
 * <p>Built-in kinds are a fallback; data entries add to or override them.
 * A bad entry is logged and skipped, never fatal.
 */
public final class MineKinds {

    private static final Logger LOGGER = LogUtils.getLogger();

    private MineKinds() {}

    /** How a charge is put into the world. */
    public enum Placement {
        /**
         * Names in data match regardless of case; see parse.
         */
        GROUND, DIRECTIONAL, WALL;

        @Nullable
        static Placement parse(String s) {
            try {
                // Input is trimmed and upper-cased, so "wall " and "Wall" both parse. Any other
                // text gives null, and the entry is then dropped.
                return valueOf(s.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    /**
     * @param item      the pool item
     * @param entity    the {@code EntityType} it puts into the world
     * @param placement how it is laid
     * @param spacing   minimum distance to the next charge
     */
    public record Kind(ResourceLocation item, ResourceLocation entity, Placement placement, double spacing) {}

    /**
     * Volatile so the whole-map swap on reload is seen by other threads. The map is replaced,
     * never edited.
     */
    private static volatile Map<ResourceLocation, Kind> active = fallback();

    /** Items already warned about since the last reload, so each is reported once. */
    private static final Set<ResourceLocation> WARNED = new HashSet<>();

    /** Built-in kinds, used when no data overrides them. */
    public static Map<ResourceLocation, Kind> fallback() {
        Map<ResourceLocation, Kind> out = new HashMap<>();
        put(out, "superbwarfare:tm_62", "superbwarfare:tm_62", Placement.GROUND, 4);
        put(out, "superbwarfare:blu_43_mine", "superbwarfare:blu_43", Placement.GROUND, 3);
        put(out, "superbwarfare:claymore_mine", "superbwarfare:claymore", Placement.DIRECTIONAL, 3);
        put(out, "superbwarfare:edd", "superbwarfare:edd", Placement.WALL, 4);
        // An immutable copy, so callers of all() cannot change the active kinds.
        return Map.copyOf(out);
    }

    private static void put(Map<ResourceLocation, Kind> out, String item, String entity, Placement p, double spacing) {
        ResourceLocation id = new ResourceLocation(item);
        out.put(id, new Kind(id, new ResourceLocation(entity), p, spacing));
    }

    /** The kind this pool item lays, or {@code null} - a charge nobody said how to lay is not laid. */
    @Nullable
    public static Kind of(ResourceLocation item) {
        Kind k = active.get(item);
        // add returns false once the item is in the set, so each unknown item is warned about once
        // per reload.
        if (k == null && WARNED.add(item)) {
            LOGGER.warn("[sewv] Mine pool lists {} but no sewv/mines entry says how to lay it - skipped", item);
        }
        return k;
    }

    public static Map<ResourceLocation, Kind> all() {
        return active;
    }

    static Map<ResourceLocation, Kind> parse(Map<ResourceLocation, JsonElement> files) {
        // Starts from the built-ins, so data only adds or overrides. A data entry replaces a
        // built-in kind as a whole, not field by field.
        Map<ResourceLocation, Kind> out = new HashMap<>(fallback());
        for (Map.Entry<ResourceLocation, JsonElement> file : files.entrySet()) {
            if (!file.getValue().isJsonObject()) {
                LOGGER.error("[sewv] Mine kinds {} is not a JSON object - skipped", file.getKey());
                continue;
            }
            for (Map.Entry<String, JsonElement> e : file.getValue().getAsJsonObject().entrySet()) {
                // A key that gives no location comes back null and is skipped below.
                ResourceLocation item = ResourceLocation.m_135820_(e.getKey());
                if (item == null || !e.getValue().isJsonObject()) {
                    LOGGER.error("[sewv] Mine kinds {}: bad entry '{}' - skipped", file.getKey(), e.getKey());
                    continue;
                }
                JsonObject o = e.getValue().getAsJsonObject();
                ResourceLocation entity;
                Placement p;
                double spacing;
                try {
                    entity = o.has("entity") ? ResourceLocation.m_135820_(o.get("entity").getAsString()) : null;
                    p = o.has("placement") ? Placement.parse(o.get("placement").getAsString()) : null;
                    // A missing spacing defaults to 3.0 blocks.
                    spacing = o.has("spacing") ? o.get("spacing").getAsDouble() : 3.0;
                } catch (RuntimeException ex) {
                    LOGGER.error("[sewv] Mine kinds {}: bad entry '{}' - skipped", file.getKey(), e.getKey());
                    continue;
                }
                if (entity == null || p == null) {
                    LOGGER.error("[sewv] Mine kinds {}: '{}' needs entity and placement - skipped", file.getKey(), e.getKey());
                    continue;
                }
                // Spacing never goes below 1.5 blocks.
                out.put(item, new Kind(item, entity, p, Math.max(1.5, spacing)));
            }
        }
        // If two files name the same item, the file iterated last wins.
        return Map.copyOf(out);
    }

    /** Loads {@code data/<ns>/sewv/mines/*.json} on every reload. */
    public static final class Loader extends SimpleJsonResourceReloadListener {
        /**
         * Lenient parsing tolerates slightly malformed JSON instead of rejecting the file.
         */
        private static final Gson GSON = new GsonBuilder().setLenient().create();

        public Loader() {
            super(GSON, "sewv/mines");
        }

        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            // The new map is published in one assignment. WARNED is then cleared so items still
            // unknown after the reload are reported again.
            active = parse(files);
            WARNED.clear();
            LOGGER.info("[sewv] Loaded {} mine kinds", active.size());
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            // Forwards to apply so the reload body exists in one place.
            apply(files, manager, profiler);
        }
    }
}
