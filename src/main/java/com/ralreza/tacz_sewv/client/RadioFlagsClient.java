package com.ralreza.tacz_sewv.client;

/**
 * Client copy of the radio flags: whether a radio is required and whether
 * voice is enabled.
 */
public final class RadioFlagsClient {
    private RadioFlagsClient() {}

    /**
     * Defaults until the server sends the flags: a radio is required and voice is off.
     */
    private static volatile boolean requireRadio = true;
    private static volatile boolean voice = false;

    public static void accept(boolean requireRadio, boolean voice) {
        RadioFlagsClient.requireRadio = requireRadio;
        RadioFlagsClient.voice = voice;
    }

    public static boolean requireRadio() {
        return requireRadio;
    }

    public static boolean voice() {
        return voice;
    }
}
