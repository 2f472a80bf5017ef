package com.ralreza.tacz_sewv.client.voice;

/**
 * Spoken names of platoon colours: a platoon's RGB key is called by the nearest named colour, in
 * the upper-case form the voice scopes carry ({@code PLATOON:<NAME>}).
 */
public final class PlatoonColours {
    private static final String[] NAMES = {"RED", "ORANGE", "YELLOW", "GREEN", "CYAN", "BLUE", "PURPLE", "PINK", "WHITE", "GREY", "BLACK", "BROWN"};
    private static final int[] RGB = {0xE53935, 0xFB8C00, 0xFDD835, 0x43A047, 0x00ACC1, 0x1E88E5, 0x8E24AA, 0xEC407A, 0xFFFFFF, 0x9E9E9E, 0x000000, 0x795548};

    private PlatoonColours() {}

    /** The name of the palette colour nearest to {@code rgb} (low 24 bits). */
    public static String nameOf(int rgb) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int best = 0;
        long bestD = Long.MAX_VALUE;
        for (int i = 0; i < RGB.length; i++) {
            int dr = r - ((RGB[i] >> 16) & 0xFF), dg = g - ((RGB[i] >> 8) & 0xFF), db = b - (RGB[i] & 0xFF);
            long d = 2L * dr * dr + 4L * dg * dg + 3L * db * db;
            if (d < bestD) {
                bestD = d;
                best = i;
            }
        }
        return NAMES[best];
    }
}
