package com.ralreza.tacz_sewv.client.voice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * The voice grammar for one language, loaded from {@code assets/tacz_sewv/voice/<lang>.json}.
 *
 * <p>Orders, scopes, location phrases and fillers are data, not code. The recognizer's
 * grammar is built from their words plus {@code [unk]}.
 */
public record VoicePhrases(
        Map<String, List<List<String>>> orders,
        Map<String, List<List<String>>> scopes,
        List<List<String>> where,
        List<String> fillers) {

    public static final String DEFAULT_LANG = "en_us";

    private static final String ROOT = "/assets/tacz_sewv/voice/";

    /** Loads a language, falling back to its family then to {@code en_us}. */
    @Nullable
    public static VoicePhrases load(String lang) {
        // Lowercasing first makes "EN_US" and "en_us" find the same resource. The family key is
        // the part before the first underscore, so "en_gb" falls back to "en_us".
        lang = lang.toLowerCase(Locale.ROOT);
        var phrases = loadExact(lang);
        if (phrases == null) {
            var family = FAMILY.get(lang.split("_")[0]);
            if (family != null) {
                phrases = loadExact(family);
            }
        }
        // This can still return null when even the en_us table is absent or fails to parse.
        return phrases != null ? phrases : loadExact(DEFAULT_LANG);
    }

    /** The default table for each language prefix. */
    public static final Map<String, String> FAMILY = Map.of(
            "en", "en_us", "it", "it_it", "de", "de_de", "fr", "fr_fr",
            "es", "es_es", "pt", "pt_br", "pl", "pl_pl", "ru", "ru_ru", "zh", "zh_cn");

    /** Vosk model codes that diverge from their language code (zh models are "cn"). */
    private static final Map<String, String> MODEL_CODES = Map.of("cn", "zh");

    /**
     * The language table a Vosk model installation speaks, derived from the model's standard
     * name ("vosk-model-small-cn-0.22" -> zh_cn). The recognizer hears the model's language,
     * not the game's.
     */
    @Nullable
    public static String langOfModel(@Nullable String modelName) {
        // Returns null for names not in the "vosk-model-" form and for codes with no FAMILY entry.
        if (modelName == null) return null;
        var name = modelName.toLowerCase(Locale.ROOT);
        if (!name.startsWith("vosk-model-")) return null;
        name = name.substring("vosk-model-".length());
        if (name.startsWith("small-")) name = name.substring("small-".length());
        // For example, "vosk-model-small-cn-0.22" becomes "cn-0.22", then "cn", then "zh", then
        // "zh_cn". "vosk-model-en-us-0.22" becomes "en", then "en_us".
        var code = name.split("-")[0];
        code = MODEL_CODES.getOrDefault(code, code);
        return FAMILY.get(code);
    }

    @Nullable
    private static VoicePhrases loadExact(String lang) {
        // A read or parse failure counts as missing, so load() moves on to the next fallback
        // instead of throwing.
        try (var in = VoicePhrases.class.getResourceAsStream(ROOT + lang + ".json")) {
            if (in == null) {
                return null;
            }
            return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    public static VoicePhrases parse(Reader reader) {
        // A missing section gives an empty table or list. A section of the wrong JSON type throws,
        // and loadExact turns that into null.
        var root = JsonParser.parseReader(reader).getAsJsonObject();
        return new VoicePhrases(
                table(root.getAsJsonObject("orders")),
                table(root.getAsJsonObject("scopes")),
                phrases(root.getAsJsonArray("where")),
                List.copyOf(words(root.getAsJsonArray("fillers"))));
    }

    private static Map<String, List<List<String>>> table(@Nullable JsonObject obj) {
        var out = new LinkedHashMap<String, List<List<String>>>();
        if (obj == null) return out;
        for (var e : obj.entrySet()) {
            out.put(e.getKey(), phrases(e.getValue().getAsJsonArray()));
        }
        return out;
    }

    private static List<List<String>> phrases(@Nullable JsonArray arr) {
        var out = new ArrayList<List<String>>();
        if (arr == null) return out;
        for (var e : arr) {
            var tokens = tokens(e.getAsString());
            // Entries that reduce to no words are dropped, so every kept phrase has at least one
            // word.
            if (!tokens.isEmpty()) out.add(tokens);
        }
        return out;
    }

    private static List<String> words(@Nullable JsonArray arr) {
        var out = new ArrayList<String>();
        if (arr == null) return out;
        for (var e : arr) {
            out.addAll(tokens(e.getAsString()));
        }
        return out;
    }

    /** Lowercase, punctuation-free word split. */
    public static List<String> tokens(String text) {
        // "[unk]" is removed before punctuation stripping. Otherwise the brackets would go and
        // "unk" would stay as a word. For example, "Hold, [unk] position!" becomes ["hold",
        // "position"]. Each run of non-word characters becomes one space, so splitting on a single
        // space yields no empty words.
        var clean = text.toLowerCase(Locale.ROOT)
                .replace("[unk]", " ")
                .replaceAll("[^\\p{L}\\p{N}']+", " ")
                .trim();
        return clean.isEmpty() ? List.of() : List.of(clean.split(" "));
    }

    /** Every word of the orders, scopes, location phrases and fillers. */
    public Set<String> grammarWords() {
        // Insertion order keeps the grammar stable, and a word shared by several phrases appears
        // only once.
        var out = new LinkedHashSet<String>();
        orders.values().forEach(ps -> ps.forEach(out::addAll));
        scopes.values().forEach(ps -> ps.forEach(out::addAll));
        where.forEach(out::addAll);
        out.addAll(fillers);
        return out;
    }

    /** The constrained Vosk grammar: a closed JSON word array plus {@code [unk]}. */
    public String grammarJson() {
        var arr = new JsonArray();
        for (var w : grammarWords()) {
            arr.add(w);
        }
        // "[unk]" lets the recognizer report speech outside the grammar instead of forcing an
        // in-grammar word.
        arr.add("[unk]");
        return arr.toString();
    }
}
