// Stand-in for Brigadier 1.0.18 com.mojang.brigadier.suggestion.Suggestion (not served by any registry).
package com.mojang.brigadier.suggestion;

/** A completion replacing the input from {@code start} to the end with {@code text}. */
public class Suggestion {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    /** The input with this suggestion applied. */
    public String apply(String input) {
        return input.substring(0, start) + text;
    }
}
