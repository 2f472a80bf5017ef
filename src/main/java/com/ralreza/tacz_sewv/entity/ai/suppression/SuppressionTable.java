package com.ralreza.tacz_sewv.entity.ai.suppression;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.Mth;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * The data-driven suppression table. Each {@link Kind} is one row:
 * <pre>{@code { "small_arms": {"amount": 0.18, "radius": 3.0},
 *   "explosion":   {"amount": 0.22, "radius": 1.0} }}</pre>
 * read from {@code data/<ns>/sewv/suppression/*.json}. {@code amount} is the raw
 * dose of one event, clamped to {@link #MAX_AMOUNT}; {@code radius} is how far it
 * carries (0 = the impact point only).
 *
 * <p>Loading folds every file under the directory in key order, so a pack edits one
 * row without restating the others. A kind no file provides gets a zero row.
 */
public final class SuppressionTable {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The four rows the classifier can resolve to. */
    public enum Kind {
        SMALL_ARMS, MG, CANNON, EXPLOSION
    }

    /**
     * One row.
     * @param amount raw dose at the impact point for one event
     * @param radius blocks it carries; 0 = only the impact point
     */
    public record Row(float amount, double radius) {}

    /** The largest {@code amount} a single event may commit. */
    public static final float MAX_AMOUNT = 0.35f;

    /** Ceiling on the explosion row's {@code radius}. */
    public static final double MAX_EXPLOSION_RADIUS_MULT = 2.0;

    /**
     * Starts as the all-zero table so row() has an answer before any reload runs. It is volatile
     * so other threads see the table the loader swaps in as a whole.
     */
    private volatile static SuppressionTable active = fallback();

    public static SuppressionTable active() {
        return active;
    }

    private final Map<Kind, Row> rows;

    private SuppressionTable(Map<Kind, Row> rows) {
        this.rows = rows;
    }

    /**
     * Never null for any Kind, because both fallback() and parse() fill every kind.
     */
    public Row row(Kind kind) {
        return rows.get(kind);
    }

    /** A table where every kind has zero dose and zero reach. */
    public static SuppressionTable fallback() {
        Map<Kind, Row> rows = new EnumMap<>(Kind.class);
        for (Kind k : Kind.values()) rows.put(k, new Row(0f, 0.0));
        return new SuppressionTable(rows);
    }

    /**
     * For each kind, the last file in key order that gives a usable row wins. An unusable row
     * leaves any earlier one in place.
     */
    public static SuppressionTable parse(Map<ResourceLocation, JsonElement> files) {
        Map<Kind, Row> rows = new EnumMap<>(Kind.class);
        int applied = 0;

        // Fold in key order regardless of the directory listing's, so a given
        // pack always produces the same table.
        for (var file : new TreeMap<>(files).entrySet()) {
            JsonObject root;
            // A throw here is logged and only this file is skipped. The remaining files still fold
            // in.
            try {
                root = GsonHelper.m_13918_(file.getValue(), "suppression");
            } catch (RuntimeException e) {
                LOGGER.error("[sewv] Suppression table {} is not a JSON object - skipped: {}", file.getKey(), e.getMessage());
                continue;
            }
            for (var entry : root.entrySet()) {
                // Keys match case-insensitively, so "small_arms" and "SMALL_ARMS" both resolve to
                // SMALL_ARMS.
                Kind kind = byKey(entry.getKey());
                if (kind == null) {
                    LOGGER.warn("[sewv] Suppression table {}: no such kind '{}' - ignored", file.getKey(), entry.getKey());
                    continue;
                }
                Row row = readRow(file.getKey(), kind, entry.getValue());
                if (row == null) continue;
                rows.put(kind, row);
                applied++;
            }
        }

        // With no applied entries, including an empty directory, the result is the all-zero
        // fallback rather than a partly filled map.
        if (applied == 0) {
            LOGGER.error("[sewv] No usable suppression table entries found - vehicle and explosion fire will not suppress infantry.");
            return fallback();
        }
        // Anything the pack left out gets a zero row rather than going missing.
        for (Kind k : Kind.values()) rows.putIfAbsent(k, new Row(0f, 0.0));

        LOGGER.info("[sewv] Loaded {} suppression kinds from {} file(s)", applied, files.size());
        return new SuppressionTable(rows);
    }

    private static Row readRow(ResourceLocation source, Kind kind, JsonElement element) {
        JsonObject obj;
        try {
            obj = GsonHelper.m_13918_(element, kind.name());
        } catch (RuntimeException e) {
            LOGGER.error("[sewv] Suppression table {}: '{}' is not an object - skipped", source, kind);
            return null;
        }

        // Out-of-range values are clamped rather than rejected. For example, an amount of 0.5
        // becomes 0.35 and -0.1 becomes 0.
        float amount = (float) Mth.m_14008_(readDouble(obj, "amount", 0.0), 0.0, MAX_AMOUNT);
        // The explosion row has a much shorter reach ceiling than the gun rows.
        double maxRadius = kind == Kind.EXPLOSION ? MAX_EXPLOSION_RADIUS_MULT : 32.0;
        // A radius of 5.0 on the explosion row becomes 2.0. On a gun row, anything up to 32 is
        // kept.
        double radius = Mth.m_14008_(readDouble(obj, "radius", 0.0), 0.0, maxRadius);
        return new Row(amount, radius);
    }

    /** Absent or wrong-typed reads as {@code fallback}. */
    private static double readDouble(JsonObject obj, String key, double fallback) {
        if (!obj.has(key)) return fallback;
        try {
            return GsonHelper.m_144769_(obj.get(key), key);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static Kind byKey(String key) {
        for (Kind k : Kind.values()) if (k.name().equalsIgnoreCase(key)) return k;
        return null;
    }

    /** Reload listener that swaps in a freshly parsed table. */
    public static final class Loader extends SimpleJsonResourceReloadListener {

        private static final Gson GSON = new com.google.gson.GsonBuilder().setLenient().create();

        public Loader() {
            super(GSON, "sewv/suppression");
        }

        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            // The table is replaced with a single reference write, so a reader holding the old
            // table still sees a consistent one.
            active = SuppressionTable.parse(files);
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
            apply(files, manager, filler);
        }
    }
}
