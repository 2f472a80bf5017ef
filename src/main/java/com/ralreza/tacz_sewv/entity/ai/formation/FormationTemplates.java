package com.ralreza.tacz_sewv.entity.ai.formation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.ralreza.tacz_sewv.entity.ai.support.FormationShape;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.Mth;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * Named formation rows loaded from {@code data/<ns>/sewv/formations/*.json} by a
 * reload listener. Files are read in path order and rows are keyed by their
 * lower-cased JSON key, so a later file overrides an earlier row with the same key.
 * Invalid rows are skipped with a log line while valid ones load; a read that
 * yields nothing falls back to {@link #fallback()} and logs an ERROR.
 *
 * <h2>The file format</h2>
 * <pre>{@code
 * {
 *   "<play>/<role>": {                 // or a bare <role>
 *     "shape": "line",                 // a FormationShape name
 *     "spacing": 16.0,                 // slot spacing in blocks, clamped to 4..128
 *     "rowSize": 0,                    // columns before wrapping; 0/omitted = one row
 *     "placement": "centred",          // a FormationSpec.Placement name
 *     "facing": "axis"                 // axis|enemy
 *   }
 * }
 * }</pre>
 *
 * <h3>Keys</h3>
 * The lookup order is {@code <play>/<role>} → bare {@code <role>} → the built-in
 * firing-line row.
 */
public final class FormationTemplates {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The live templates. Swapped wholesale on every reload. */
    private static volatile FormationTemplates active = fallback();

    /** The currently loaded formation templates. */
    public static FormationTemplates active() { return active; }

    public enum Facing {
        /** Aligned with the advance axis. */
        AXIS,
        /** Turned toward the enemy. */
        ENEMY,
    }

    /**
     * One parsed JSON row. The {@code spacing} is in blocks; {@link #spec} scales it.
     */
    public record Template(FormationShape shape, double spacing, int rowSize,
                           FormationSpec.Placement placement, Facing facing) {
        /** A slot spec with the spacing multiplied by {@code scale}; rowSize 0 means one row of all members. */
        public FormationSpec spec(int members, double scale) {
            // Row size never reaches 0: an empty group with rowSize 0 still gets 1. Spacing 16 at
            // scale 0.5 gives 8-block slots.
            return new FormationSpec(shape, spacing * scale, 1.0, 1.0,
                    rowSize > 0 ? rowSize : Math.max(1, members), placement);
        }

        /** The same template with a mirrored shape. */
        public Template mirror() {
            return new Template(shape.mirror(), spacing, rowSize, placement, facing);
        }
    }

    /** The firing line used when no row matches. */
    private static final Template FALLBACK_ROW =
            new Template(FormationShape.LINE, 16.0, 0, FormationSpec.Placement.CENTRED, Facing.AXIS);

    private final Map<String, Template> rows;

    private FormationTemplates(Map<String, Template> rows) { this.rows = rows; }

    /**
     * The row for {@code playKey/roleKey} first, the bare {@code roleKey} row next,
     * the firing-line row if both miss.
     */
    public Template lookup(@Nullable String playKey, String roleKey) {
        if (playKey != null) {
            Template r = rows.get(playKey + "/" + roleKey);
            if (r != null) return r;
        }
        Template r = rows.get(roleKey);
        return r != null ? r : FALLBACK_ROW;
    }

    /** {@code true} when a loaded row defines this key. */
    public boolean defines(String key) { return rows.containsKey(key); }

    /**
     * The tightest slot spacing among the loaded rows and the fallback row.
     */
    public double minSpacing() {
        // Starts at the fallback's 16, so the result is never above 16, even when every loaded row
        // is wider. Rows of 24 and 8 give 8; no rows give 16.
        double min = FALLBACK_ROW.spacing();
        for (Template t : rows.values()) min = Math.min(min, t.spacing());
        return min;
    }

    /** No authored rows: every lookup yields the firing-line row. */
    public static FormationTemplates fallback() { return new FormationTemplates(Map.of()); }

    /**
     * Used when a row omits "spacing". It equals the fallback row's spacing.
     */
    static final double FALLBACK_SPACING = 16.0;

    static final double MIN_SPACING = 4.0, MAX_SPACING = 128.0;

    public static FormationTemplates parse(Map<ResourceLocation, JsonElement> files) {
        Map<String, Template> rows = new HashMap<>();
        // Sorting by location fixes the file order, so the last file in path order wins a
        // duplicate key.
        for (Map.Entry<ResourceLocation, JsonElement> file : new TreeMap<>(files).entrySet()) {
            final JsonObject root;
            try {
                root = GsonHelper.m_13918_(file.getValue(), "formations");
            } catch (RuntimeException e) {
                LOGGER.error("[sewv] Formation templates {} is not a JSON object - skipped: {}", file.getKey(), e.getMessage());
                continue;
            }
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                Template row = readRow(file.getKey(), entry.getKey(), entry.getValue());
                // Keys are stored lower-cased, but lookup() and defines() use keys as given, so
                // callers must pass lower-case keys.
                if (row != null) rows.put(entry.getKey().toLowerCase(Locale.ROOT), row);
            }
        }
        // An empty reload resets to the fallback. It does not keep the previously loaded rows.
        if (rows.isEmpty()) {
            LOGGER.error("[sewv] No usable formation templates found - every play role falls back to a firing line.");
            return fallback();
        }
        // The file count includes files that were skipped as non-objects.
        LOGGER.info("[sewv] Loaded {} formation templates from {} file(s)", rows.size(), files.size());
        return new FormationTemplates(rows);
    }

    @Nullable
    private static Template readRow(ResourceLocation source, String key, JsonElement element) {
        final JsonObject obj;
        try {
            obj = GsonHelper.m_13918_(element, key);
        } catch (RuntimeException e) {
            LOGGER.warn("[sewv] Formation templates {}: '{}' is not an object - ignored", source, key);
            return null;
        }
        // Unknown fields only log a warning. The row still loads.
        for (String field : obj.keySet()) {
            if (!field.equals("shape") && !field.equals("spacing") && !field.equals("rowSize")
                    && !field.equals("placement") && !field.equals("facing")) {
                LOGGER.warn("[sewv] Formation templates {}: '{}.{}' is not a known field - ignored", source, key, field);
            }
        }
        // Omitted fields default to line, centred and axis. An unrecognised name drops the whole
        // row.
        final FormationShape shape;
        final FormationSpec.Placement placement;
        final Facing facing;
        try {
            shape = byName(FormationShape.class, GsonHelper.m_13851_(obj, "shape", "line"));
            placement = byName(FormationSpec.Placement.class,
                    GsonHelper.m_13851_(obj, "placement", "centred"));
            facing = byName(Facing.class, GsonHelper.m_13851_(obj, "facing", "axis"));
        } catch (RuntimeException e) {
            LOGGER.warn("[sewv] Formation templates {}: '{}' has a non-string shape/placement/facing - ignored", source, key);
            return null;
        }
        if (shape == null || placement == null || facing == null) {
            LOGGER.warn("[sewv] Formation templates {}: '{}' has an unknown shape/placement/facing - ignored", source, key);
            return null;
        }
        final double spacing;
        final int rowSize;
        try {
            // Spacing 2 becomes 4 and 200 becomes 128. A negative rowSize becomes 0, which means
            // one row.
            spacing = Mth.m_14008_(GsonHelper.m_144742_(obj, "spacing", FALLBACK_SPACING),
                    MIN_SPACING, MAX_SPACING);
            rowSize = Math.max(0, GsonHelper.m_13824_(obj, "rowSize", 0));
        } catch (RuntimeException e) {
            LOGGER.warn("[sewv] Formation templates {}: '{}' has a non-numeric spacing/rowSize - ignored", source, key);
            return null;
        }
        return new Template(shape, spacing, rowSize, placement, facing);
    }

    @Nullable
    private static <E extends Enum<E>> E byName(Class<E> type, String name) {
        try {
            // Trim plus ROOT upper-casing makes names case-insensitive whatever the default
            // locale: " Line" matches LINE.
            return Enum.valueOf(type, name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // =================================================================
    //  Reload wiring
    // =================================================================

    /** Loads {@code data/<ns>/sewv/formations/*.json}, files applied in path order. */
    public static final class Loader extends SimpleJsonResourceReloadListener {
        /**
         * Lenient parsing accepts some input that strict JSON would reject.
         */
        private static final Gson GSON = new GsonBuilder().setLenient().create();

        public Loader() { super(GSON, "sewv/formations"); }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            apply(files, manager, profiler);
        }

        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            active = parse(files);
        }
    }
}
