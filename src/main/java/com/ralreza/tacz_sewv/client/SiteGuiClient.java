package com.ralreza.tacz_sewv.client;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Client side of the site GUI packets (airport, helipad, FOB, team base editor): keeps the latest
 * view the server opened, per packet type, for the screen that shows it.
 */
public final class SiteGuiClient {
    private static final Map<Class<?>, Object> OPEN = new HashMap<>();

    private SiteGuiClient() {}

    public static void accept(Object view) {
        OPEN.put(view.getClass(), view);
    }

    /** The latest view of type {@code type}, or null when none was opened. */
    @Nullable
    public static <T> T current(Class<T> type) {
        return type.cast(OPEN.get(type));
    }
}
