package com.ralreza.tacz_sewv.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.mojang.logging.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Переносит уже сохранённые пользователем значения со старых ключей конфига на новые.
 * Миграция идёт точечно — только для перечисленных ключей.
 */
public final class ConfigKeyMigration {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** old path -> new path. */
    private static final Map<String, String> RENAMES = new LinkedHashMap<>();

    static {
        // The LinkedHashMap's insertion order is the order in which renames are applied and
        // logged.
        RENAMES.put("events.tankSpawnChanceRu", "events.groundSpawnChanceRu");
        RENAMES.put("events.tankSpawnChanceUs", "events.groundSpawnChanceUs");
        RENAMES.put("events.largeCombatVehicles", "events.largeCombatGroundVehicles");
        RENAMES.put("events.navalShipsPerSide", "events.navalSurfacePerSide");
        RENAMES.put("balancing.easyNoFarCombatTanks", "balancing.easyNoFarCombatVehicles");
    }

    private ConfigKeyMigration() {}

    /**
     * Если старый ключ найден, он удаляется из конфига; его значение переносится
     * на новый ключ, только если нового ключа ещё нет.
     *
     * @return количество перенесённых значений
     */
    public static int apply(CommentedConfig config) {
        int moved = 0;
        for (Map.Entry<String, String> e : RENAMES.entrySet()) {
            String from = e.getKey();
            String to = e.getValue();
            // Checking contains first means a key absent from the file is skipped, not migrated as
            // null.
            if (!config.contains(from)) continue;
            Object value = config.get(from);
            // Перенос только если нового ключа ещё нет — иначе пользователь уже
            // успел задать значение явно, и его выбор важнее.
            config.remove(from);
            // The old key is already removed here, so when both keys exist the old value is
            // dropped.
            if (config.contains(to)) continue;
            config.set(to, value);
            moved++;
            LOGGER.info("[sewv] config key '{}' renamed to '{}' (value {} kept)", from, to, value);
        }
        // A repeated run returns 0, because every old key found was removed.
        return moved;
    }

    /** Неизменяемая копия карты переименованных ключей. */
    public static Map<String, String> renames() {
        // Map.copyOf does not keep the rename order.
        return java.util.Map.copyOf(RENAMES);
    }
}
