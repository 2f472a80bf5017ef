package com.ralreza.tacz_sewv.client.voice;

import java.util.regex.Pattern;

/**
 * Repairs comma decimals in Vosk JSON output, such as {@code "conf" : 0,57}, by turning the
 * comma into a dot.
 */
public final class VoskJson {
    /**
     * Only a comma between digits that directly follow a colon is rewritten, so commas between
     * fields or array items stay. For example, "conf" : 0,57 becomes 0.57.
     */
    private static final Pattern COMMA_DECIMAL = Pattern.compile("(:\\s*-?\\d+),(\\d+)");

    private VoskJson() {
    }

    public static String fixDecimals(String json) {
        return COMMA_DECIMAL.matcher(json).replaceAll("$1.$2");
    }
}
