package com.ralreza.tacz_sewv.wing.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralreza.tacz_sewv.wing.physics.WingAirframe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parses airframe table files. Each file is an object with optional parts:
 * <pre>
 * "classes": { "&lt;class&gt;": { "prop": true|false, "mass": 1, "wing": { "span": 1, ... },
 *              "inertia": [ix, iy, iz], ... } }   nested objects and arrays flatten to the
 *              dotted keys of {@link WingAirframe#KEYS} ("wing.span", "inertia.0")
 * "hulls":   { "&lt;entity id&gt;": "&lt;class&gt;" }
 * "clues":   [ { "contains": "&lt;id fragment&gt;", "class": "&lt;class&gt;" } ]
 * </pre>
 * Files are read in order: a later class or hull row replaces an earlier one of the same name;
 * clues are appended. A bad row is skipped with a warning.
 */
public final class WingAirframeData {

    public record Result(Map<String, WingAirframe> classes, Map<String, String> hulls, List<Clue> clues,
                         List<String> warnings) {}

    public record Clue(String contains, String className) {}

    private WingAirframeData() {}

    public static Result parse(List<Map.Entry<String, JsonObject>> files) {
        Map<String, WingAirframe> classes = new LinkedHashMap<>();
        Map<String, String> hulls = new HashMap<>();
        List<Clue> clues = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        for (Map.Entry<String, JsonObject> file : files) {
            String src = file.getKey();
            JsonObject root = file.getValue();
            if (root.get("classes") instanceof JsonObject cls) {
                for (Map.Entry<String, JsonElement> e : cls.entrySet()) {
                    try {
                        JsonObject row = e.getValue().getAsJsonObject();
                        Map<String, Double> values = new HashMap<>();
                        for (Map.Entry<String, JsonElement> f : row.entrySet()) {
                            if (!f.getKey().equals("prop")) flatten(f.getKey(), f.getValue(), values);
                        }
                        boolean prop = row.has("prop") && row.get("prop").getAsBoolean();
                        classes.put(e.getKey(), new WingAirframe(e.getKey(), values, prop));
                    } catch (RuntimeException ex) {
                        warnings.add(src + ": class '" + e.getKey() + "' skipped: " + ex.getMessage());
                    }
                }
            }
            if (root.get("hulls") instanceof JsonObject hs) {
                for (Map.Entry<String, JsonElement> e : hs.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        hulls.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().getAsString());
                    } else {
                        warnings.add(src + ": hull '" + e.getKey() + "' skipped: not a class name");
                    }
                }
            }
            if (root.get("clues") instanceof JsonArray cs) {
                for (JsonElement c : cs) {
                    if (c instanceof JsonObject o && o.has("contains") && o.has("class")
                            && o.get("contains").isJsonPrimitive() && o.get("class").isJsonPrimitive()) {
                        clues.add(new Clue(o.get("contains").getAsString(), o.get("class").getAsString()));
                    } else {
                        warnings.add(src + ": clue skipped: needs 'contains' and 'class'");
                    }
                }
            }
        }
        for (Map.Entry<String, String> h : hulls.entrySet()) {
            if (!classes.containsKey(h.getValue())) {
                warnings.add("hull '" + h.getKey() + "' names unknown class '" + h.getValue() + "'");
            }
        }
        return new Result(classes, hulls, clues, warnings);
    }

    /** Objects add ".key", arrays ".index"; leaves must be numbers. */
    private static void flatten(String key, JsonElement v, Map<String, Double> out) {
        if (v instanceof JsonObject o) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) flatten(key + "." + e.getKey(), e.getValue(), out);
        } else if (v instanceof JsonArray a) {
            for (int i = 0; i < a.size(); i++) flatten(key + "." + i, a.get(i), out);
        } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
            out.put(key, v.getAsDouble());
        } else {
            throw new IllegalArgumentException("'" + key + "' is not a number");
        }
    }
}
