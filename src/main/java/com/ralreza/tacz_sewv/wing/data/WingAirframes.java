/*
 * Keeps the active airframe table and maps a hull registry id to a WingAirframe. The table starts
 * as the bundled JSON read from the classpath, and the Loader swaps in a table parsed from data
 * packs on each reload, incrementing a generation counter so callers can notice a new table.
 * resolve tries an exact hull mapping, then the first matching substring clue, then a role class
 * inferred from width and gear, and finally any class in the table.
 */
package com.ralreza.tacz_sewv.wing.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.ralreza.tacz_sewv.wing.physics.WingAirframe;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * Home of the tunable wing airframe table: reload listener, bundled fallback,
 * class + hull resolution, and the role inference used for unknown hulls.
 */
public final class WingAirframes {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String BUNDLED = "/data/tacz_sewv/sewv/wing/airframes.json";

    /** Unknown hulls already logged, so the log has one line per hull. */
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();
    /** Role inference bands by hull width for hulls with no row. */
    private static final double GUNSHIP_WIDTH = 8.0;

    private static final double LIGHT_WIDTH = 2.0;

    /**
     * Starts from the bundled table, which is null when the resource is missing or unreadable;
     * resolve then returns null until a reload supplies rows.
     */
    private static volatile WingAirframeData.Result active = bundled();
    private static volatile int generation;

    private WingAirframes() {}

    public static int generation() {
        return generation;
    }

    /** Resolve a hull to an airframe class, inferring a role class when no row matches. */
    public static WingAirframe resolve(String registryId, boolean hasGear, double hullWidth) {
        WingAirframeData.Result r = active;
        if (r == null || r.classes().isEmpty()) return null;
        // A null id is treated as empty, and the id is lowercased before every lookup.
        String id = registryId == null ? "" : registryId.toLowerCase(Locale.ROOT);
        String cls = r.hulls().get(id);
        if (cls == null) {
            // Clues are tried in list order and the first one whose lowercased text occurs in the
            // id wins.
            for (WingAirframeData.Clue c : r.clues())
                if (id.contains(c.contains().toLowerCase(Locale.ROOT))) {
                    cls = c.className();
                    break;
                }
        }
        // A mapped class name with no row in the table falls through to role inference.
        if (cls != null && r.classes().containsKey(cls)) return r.classes().get(cls);

        String role = roleClass(hasGear, hullWidth);
        WingAirframe af = r.classes().get(role);
        // Set.add is true only for the first sighting of an id, so each unknown hull is logged
        // once.
        if (LOGGED.add(id)) {
            LOGGER.info(
                    "[sewv wing] no airframe row for {}: flying role class '{}' (add a row to data/<ns>/sewv/wing to tune)",
                    id,
                    af != null ? role : r.classes().keySet().iterator().next());
        }
        // If the inferred role has no row either, the first class in the map's iteration order is
        // used.
        return af != null ? af : r.classes().values().iterator().next();
    }

    /** Role/size inference for hulls without a row. */
    public static String roleClass(boolean hasGear, double hullWidth) {
        // For example, width 9.0 gives gunship whatever the gear, 1.5 without gear gives
        // light_prop, 5.0 without gear gives dive_bomber, and 5.0 with gear gives attack_jet.
        if (hullWidth >= GUNSHIP_WIDTH) return "gunship";
        if (!hasGear) return hullWidth < LIGHT_WIDTH ? "light_prop" : "dive_bomber";
        return "attack_jet";
    }

    /** The shipped table, used before any resource reload (and whenever the loaded table has no rows). */
    static WingAirframeData.Result bundled() {
        try (InputStream in = WingAirframes.class.getResourceAsStream(BUNDLED)) {
            if (in == null) return null;
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // The resource is parsed as a single source labelled bundled.
            return WingAirframeData.parse(List.of(Map.entry("bundled", root)));
        } catch (Exception e) {
            LOGGER.error("[sewv wing] bundled airframe table unreadable", e);
            return null;
        }
    }

    /** {@code /reload} scanner: every .json under data/<ns>/sewv/wing/, bundled fallback on garbage. */
    public static final class Loader extends SimpleJsonResourceReloadListener {
        /**
         * Lenient parsing tolerates JSON that is not strictly valid.
         */
        private static final Gson GSON = new GsonBuilder().setLenient().create();

        public Loader() {
            super(GSON, "sewv/wing");
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            // Forwards the reload callback to apply.
            apply(files, manager, profiler);
        }

        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager, ProfilerFiller profiler) {
            List<Map.Entry<String, JsonObject>> sorted = new ArrayList<>();
            // Sorting by resource location fixes the parse order across reloads, and files whose
            // root is not an object are dropped.
            files.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .filter(e -> e.getValue().isJsonObject())
                    .forEach(e -> sorted.add(Map.entry(e.getKey().toString(), e.getValue().getAsJsonObject())));
            WingAirframeData.Result r = WingAirframeData.parse(sorted);
            r.warnings().forEach(w -> LOGGER.warn("[sewv wing] {}", w));
            if (r.classes().isEmpty()) {
                LOGGER.error("[sewv wing] no usable airframe rows; keeping the bundled table");
                // The fallback can itself be null if the bundled resource is unreadable.
                r = bundled();
            } else {
                LOGGER.info(
                        "[sewv wing] loaded {} airframe classes, {} hull mappings",
                        r.classes().size(),
                        r.hulls().size());
            }
            active = r;
            // The counter moves on every reload, including one that fell back to the bundled
            // table.
            generation++;
        }
    }
}
