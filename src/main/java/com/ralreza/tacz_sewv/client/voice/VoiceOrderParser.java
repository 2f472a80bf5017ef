package com.ralreza.tacz_sewv.client.voice;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Turns a dictation string into an order -- one pure step between the recogniser and the order dispatch.
 */
public final class VoiceOrderParser {
	/** What the parser made of one utterance. */
	public enum Status {
		/** An order was recognised. */
		OK,
		/** Nothing was said. */
		EMPTY,
		/** Speech, but no order phrase in it. */
		UNKNOWN,
		/** Two different orders matched equally well: the player is told rather than guessed. */
		AMBIGUOUS,
	}

	/**
	 * A dictation string disambiguated.
	 *
	 * @param status     what the parser made of it
	 * @param pipelineId the registered pipeline id ({@code quick_attack}, ...), or null
	 * @param scope      the scope the player named, or null when none
	 * @param aimed      true when the player used a "where" phrase -- the caller resolves the target from the crosshair
	 */
	public record Result(Status status, @Nullable String pipelineId, @Nullable String scope, boolean aimed) {
		static Result of(Status status) {
			return new Result(status, null, null, false);
		}
	}

	private VoiceOrderParser() {
	}

	/** Disambiguate one dictation string against the loaded table. */
	public static Result parse(VoicePhrases table, String heard) {
		List<String> tokens = VoicePhrases.tokens(heard);
		// Dictation with no tokens is EMPTY, never UNKNOWN.
		if (tokens.isEmpty()) return Result.of(Status.EMPTY);

		// The order: the longest matching phrase wins.
		// A tie between two pipelines is the one case worth asking the player rather than guessing.
		Match order = longest(table.orders(), tokens, null);
		if (order == null) return Result.of(Status.UNKNOWN);
		// Only the order can be AMBIGUOUS. An ambiguous scope just leaves the scope unset.
		if (order.ambiguous) return Result.of(Status.AMBIGUOUS);

		// The scope is looked for once the order's words are taken out, so a word counts for one meaning.
		boolean[] used = new boolean[tokens.size()];
		// For example, with the order at tokens 1..2 of five, tokens 1 and 2 are closed to the
		// scope search.
		for (int i = order.start; i < order.start + order.length; i++) used[i] = true;
		Match scope = longest(table.scopes(), tokens, used);
		// A tie between two scopes drops the scope rather than asking the player.
		String scopeKey = scope == null || scope.ambiguous ? null : scope.key;

		// Any "where" phrase at all makes the target the caller's job.
		boolean aimed = false;
		for (List<String> w : table.where()) {
			// Where phrases are matched against every token, including the ones the order and the
			// scope took.
			if (indexOf(tokens, w, null) >= 0) {
				aimed = true;
				break;
			}
		}
		return new Result(Status.OK, order.key, scopeKey, aimed);
	}

	/** A phrase found in the dictation. {@code ambiguous} only from {@link #longest}. */
	private record Match(String key, int start, int length, boolean ambiguous) {
	}

	/**
	 * The longest phrase of the table that occurs in the tokens -- {@code null} when none does. A phrase cannot use a token marked in {@code used}.
	 */
	@Nullable
	private static Match longest(Map<String, List<List<String>>> table, List<String> tokens, @Nullable boolean[] used) {
		Match best = null;
		for (var e : table.entrySet()) {
			for (List<String> phrase : e.getValue()) {
				int at = indexOf(tokens, phrase, used);
				if (at < 0) continue;
				int len = phrase.size();
				// A shorter match never replaces best, and a strictly longer one replaces it and
				// clears any earlier tie. Equal length with the same key is no tie, since both
				// phrases mean one thing.
				if (best != null && len <= best.length) {
					// A tie between two different keys is two different meanings, and only the player can choose.
					if (len == best.length && !best.key.equals(e.getKey())) {
						best = new Match(best.key, best.start, best.length, true);
					}
					continue;
				}
				best = new Match(e.getKey(), at, len, false);
			}
		}
		return best;
	}

	/** Where the phrase occurs in the tokens, or -1. */
	static int indexOf(List<String> tokens, List<String> phrase, @Nullable boolean[] used) {
		int n = tokens.size(), m = phrase.size();
		// Returns only the first occurrence. A window that touches a used token is skipped, and
		// the next start is tried.
		for (int i = 0; i + m <= n; i++) {
			boolean hit = true;
			for (int j = 0; j < m; j++) {
				// A null used means every token is free.
				if (used != null && used[i + j]) {
					hit = false;
					break;
				}
				if (!tokens.get(i + j).equals(phrase.get(j))) {
					hit = false;
					break;
				}
			}
			if (hit) return i;
		}
		return -1;
	}
}
