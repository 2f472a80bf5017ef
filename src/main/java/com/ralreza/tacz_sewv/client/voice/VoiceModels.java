package com.ralreza.tacz_sewv.client.voice;

import java.util.Locale;
import java.util.Map;

/**
 * The downloadable models offered to players -- the Vosk {@code small} builds.
 */
public final class VoiceModels {
	/** Root of the Vosk model server. */
	private static final String BASE = "https://alphacephei.com/vosk/models/";

	/**
	 * The model to offer for each phrase table language.
	 */
	public static final Map<String, String> BY_TABLE = Map.of(
			"en_us", "vosk-model-small-en-us-0.15",
			"it_it", "vosk-model-small-it-0.22",
			"de_de", "vosk-model-small-de-0.15",
			"fr_fr", "vosk-model-small-fr-0.22",
			"es_es", "vosk-model-small-es-0.42",
			"pt_br", "vosk-model-small-pt-0.3",
			"pl_pl", "vosk-model-small-pl-0.22",
			"ru_ru", "vosk-model-small-ru-0.22",
			"zh_cn", "vosk-model-small-cn-0.22"
	);

	/** Approximate download size in MiB. */
	public static final Map<String, Integer> SIZE_MIB = Map.of(
			"vosk-model-small-en-us-0.15", 40,
			"vosk-model-small-it-0.22", 48,
			"vosk-model-small-de-0.15", 45,
			"vosk-model-small-fr-0.22", 41,
			"vosk-model-small-es-0.42", 38,
			"vosk-model-small-pt-0.3", 31,
			"vosk-model-small-pl-0.22", 51,
			"vosk-model-small-ru-0.22", 45,
			"vosk-model-small-cn-0.22", 42
	);

	private VoiceModels() {
	}

	/**
	 * The model for the player's game language -- or English when there is none.
	 *
	 * <p>Regional languages without a table of their own resolve to their family's
	 * ({@link VoicePhrases#FAMILY}).
	 */
	public static String forGameLanguage(String lang) {
		// Root locale, so the codes compare the same under any system locale.
		String code = lang.toLowerCase(java.util.Locale.ROOT);
		// An exact table comes first. Otherwise the part before the first underscore is looked up
		// in FAMILY; for example, "en_gb" looks up "en".
		String table = BY_TABLE.containsKey(code) ? code : VoicePhrases.FAMILY.get(code.split("_")[0]);
		// The English model covers both no table and a table that has no model listed here.
		return BY_TABLE.getOrDefault(table == null ? "en_us" : table, BY_TABLE.get("en_us"));
	}

	/** Full URL of the model's zip archive. */
	public static String url(String model) {
		// The model name with .zip appended to BASE.
		return BASE + model + ".zip";
	}

	/** The model's download size, or a default for a name that is not listed. */
	public static int sizeMib(String model) {
		// 50 MiB for any name missing from SIZE_MIB.
		return SIZE_MIB.getOrDefault(model, 50);
	}
}
