/*
 * Classifies events from the external event manager for the mark engine: whether an event is
 * marked (every event except those in ANCHORED), its extra reach, and its terrain profile.
 * Unlisted ids get a reach of 0 and the INFANTRY profile. The registry map is read once by
 * reflection and cached. A failed read sets failed for good, after which unavailable reports true,
 * get returns null and markedEvents returns an empty list.
 */
package com.ralreza.tacz_sewv.procedural.marks;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.nekoyuni.SimpleEnemyMod.procedural.events.DynamicEventManager;
import net.nekoyuni.SimpleEnemyMod.procedural.events.system.DynamicEvent;

import org.slf4j.Logger;

public final class MarkEvents {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Events named here are never given marks.
     */
    private static final Set<String> ANCHORED = Set.of(
            "cave_extraction",
            "mortar_shelling");

    /**
     * These values add extra blocks to the radius when spacing sites away from players.
     */
    private static final Map<String, Integer> REACH = Map.of(
            "large_combat", 88,
            "naval_battle", 60,
            "asymmetric_invasion", 70,
            "convoy", 54);

    private static final Map<String, MarkRules.Profile> PROFILES = Map.ofEntries(
            Map.entry("far_combat", MarkRules.Profile.VEHICLE),
            Map.entry("large_combat", MarkRules.Profile.VEHICLE),
            Map.entry("convoy", MarkRules.Profile.VEHICLE),
            Map.entry("asymmetric_invasion", MarkRules.Profile.VEHICLE),
            Map.entry("derelict_vehicle", MarkRules.Profile.VEHICLE),
            Map.entry("military_patrol", MarkRules.Profile.INFANTRY),
            Map.entry("naval_battle", MarkRules.Profile.WATER),
            Map.entry("overflight", MarkRules.Profile.ANY));

    @Nullable private static Map<String, DynamicEvent> registry;
    private static boolean failed;

    private MarkEvents() {}

    public static boolean marked(String eventId) {
        return !ANCHORED.contains(eventId);
    }

    public static int reach(String eventId) {
        return REACH.getOrDefault(eventId, 0);
    }

    public static MarkRules.Profile profile(String eventId) {
        return PROFILES.getOrDefault(eventId, MarkRules.Profile.INFANTRY);
    }

    @Nullable
    public static DynamicEvent get(String eventId) {
        Map<String, DynamicEvent> all = all();
        return all == null ? null : all.get(eventId);
    }

    public static Collection<DynamicEvent> markedEvents() {
        Map<String, DynamicEvent> all = all();
        if (all == null) {
            return List.of();
        }
        // Stream.toList returns an unmodifiable list.
        return all.values().stream().filter(e -> marked(e.getId())).toList();
    }

    // Reads SEM's private event registry reflectively; on failure it is not retried
    @Nullable
    private static Map<String, DynamicEvent> all() {
        if (registry == null && !failed) {
            try {
                Field f = DynamicEventManager.class.getDeclaredField("REGISTERED_EVENTS");
                f.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<String, DynamicEvent> m = (Map<String, DynamicEvent>) f.get(null);
                registry = m;
            } catch (Throwable t) {
                failed = true;
                LOGGER.warn("[sewv] Event marks: SEM event registry not readable, using SEM's roller", t);
            }
            return registry;
        }
        return registry;
    }

    /**
     * Calls all first, so the flag reflects a real lookup attempt rather than its starting value.
     */
    public static boolean unavailable() {
        all();
        return failed;
    }
}
