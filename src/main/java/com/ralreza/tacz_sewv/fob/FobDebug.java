package com.ralreza.tacz_sewv.fob;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import net.minecraft.world.entity.Entity;

/** FOB debug log: one line per resident event, prefixed with the entity. */
public final class FobDebug {
    private static final Logger LOGGER = LogUtils.getLogger();

    private FobDebug() {}

    /** Logs at debug level; {@code fmt} takes slf4j {} placeholders for {@code args}. */
    public static void logEntity(Entity e, String fmt, Object... args) {
        if (!LOGGER.isDebugEnabled()) return;
        LOGGER.debug("[FOB] " + e.m_6302_() + " (" + e.m_19879_() + "): " + fmt, args);
    }
}
