/*
 * Loads faction loadout JSON from the sewv_loadouts data folder on each data reload and keeps one
 * merged SbwPool per faction for sbwPool to read. A new listener is added on every
 * AddReloadListenerEvent. Its apply groups file objects by the faction whose lower-case name
 * equals the file path, merges each group with LoadoutMerge, then swaps in the finished map.
 */
package com.ralreza.tacz_sewv.loadout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.ralreza.tacz_sewv.spawn.TankSpawner;

import org.slf4j.Logger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Faction loadouts from data: {@code data/<ns>/sewv_loadouts/<faction>.json} (faction ru, us or pmc;
 * several namespaces merge, see {@link LoadoutMerge}). Without data a faction has an empty pool.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class LoadoutManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Replaced whole on reload. */
    private static volatile Map<TankSpawner.TankFaction, LoadoutMerge.SbwPool> pools = Map.of();

    private LoadoutManager() {
        super(new Gson(), "sewv_loadouts");
    }

    /**
     * A faction with no valid file has no entry after apply, so it gets the empty pool.
     */
    public static LoadoutMerge.SbwPool sbwPool(TankSpawner.TankFaction faction) {
        return pools.getOrDefault(faction, LoadoutMerge.SbwPool.EMPTY);
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // The reload hook delegates to apply.
        apply(files, manager, profiler);
    }

    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // The namespace is not compared, so same-named files from several namespaces all land in
        // one faction's list.
        Map<TankSpawner.TankFaction, List<JsonObject>> byFaction = new EnumMap<>(TankSpawner.TankFaction.class);
        files.forEach((id, json) -> {
            TankSpawner.TankFaction faction = null;
            for (TankSpawner.TankFaction f : TankSpawner.TankFaction.values()) {
                // The path is the file name without folder or extension, so
                // data/x/sewv_loadouts/ru.json matches RU; a file in a subfolder has a path with a
                // slash and matches none.
                if (f.name().toLowerCase(Locale.ROOT).equals(id.m_135815_())) faction = f;
            }
            // Unmatched names and non-object JSON are logged and skipped; the other files still
            // load.
            if (faction == null || !json.isJsonObject()) {
                LOGGER.warn("Skipping loadout {}: not a faction file (ru, us, pmc) holding an object", id);
                return;
            }
            byFaction.computeIfAbsent(faction, f -> new ArrayList<>()).add(json.getAsJsonObject());
        });
        Map<TankSpawner.TankFaction, LoadoutMerge.SbwPool> out = new EnumMap<>(TankSpawner.TankFaction.class);
        byFaction.forEach((f, list) -> out.put(f, LoadoutMerge.merge(list)));
        // The merged map is copied into an immutable map and published in one volatile write, so
        // readers see either the old pools or the new ones, never a partly filled map.
        pools = Map.copyOf(out);
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new LoadoutManager());
    }
}
