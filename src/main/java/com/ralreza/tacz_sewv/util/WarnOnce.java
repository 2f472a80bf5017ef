package com.ralreza.tacz_sewv.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * Logs a warning once per key for the life of the JVM, so a fault hit every tick does not flood
 * the log.
 */
public final class WarnOnce {

    /** Keys already warned about. */
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private WarnOnce() {
    }

    public static void warn(Logger logger, String key, String msg) {
        // add is false for a key already present, so only the first call logs.
        if (WARNED.add(key)) {
            logger.warn(msg);
        }
    }

    public static void warn(Logger logger, String key, String msg, Throwable t) {
        if (WARNED.add(key)) {
            logger.warn(msg, t);
        }
    }
}
