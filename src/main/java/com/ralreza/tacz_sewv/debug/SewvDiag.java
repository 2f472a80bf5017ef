package com.ralreza.tacz_sewv.debug;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Diagnostic log channels. Each channel logs at DEBUG, or at INFO while its switch is on; a switch
 * is the JVM system property {@code tacz_sewv.diag.<channel>=true} (for example
 * {@code -Dtacz_sewv.diag.pathing=true}), read on every call so it can be flipped at run time.
 * Messages use slf4j {@code {}} placeholders.
 */
public final class SewvDiag {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Orders, formations, squads and marches (collective AI). */
    private static final String COMMAND = "command";
    /** Ground-vehicle pathing and pace. */
    private static final String PATHING = "pathing";
    private static final String INVASION = "invasion";
    private static final String DIPLOMACY = "diplomacy";
    /** Fixed-wing flight telemetry. */
    private static final String PLANE = "plane";

    private SewvDiag() {
    }

    public static void command(String fmt, Object... args) {
        log(COMMAND, fmt, args);
    }

    public static void pathing(String fmt, Object... args) {
        log(PATHING, fmt, args);
    }

    public static void invasion(String fmt, Object... args) {
        log(INVASION, fmt, args);
    }

    public static void diplomacy(String fmt, Object... args) {
        log(DIPLOMACY, fmt, args);
    }

    /** Per-sample pace lines of ground hulls. */
    public static boolean groundPathingVerbose() {
        return on(PATHING);
    }

    /** Per-tick lines of marches and formations. */
    public static boolean collectiveAiVerbose() {
        return on(COMMAND);
    }

    /** Plane telemetry heartbeat. */
    public static boolean planeVerbose() {
        return on(PLANE);
    }

    private static boolean on(String channel) {
        return Boolean.getBoolean("tacz_sewv.diag." + channel);
    }

    private static void log(String channel, String fmt, Object... args) {
        String line = "[sewv " + channel + "] " + fmt;
        if (on(channel)) {
            LOGGER.info(line, args);
        } else {
            LOGGER.debug(line, args);
        }
    }
}
