// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener (not served by any registry).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * Reads every data/&lt;ns&gt;/&lt;directory&gt;/**.json into a map keyed by &lt;ns&gt;:&lt;path without directory
 * and .json&gt;, then applies it.
 */
public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String SUFFIX = ".json";

    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> out = new HashMap<>();
        int prefix = directory.length() + 1;
        for (Map.Entry<ResourceLocation, Resource> e : manager.m_214159_(directory, id -> id.m_135815_().endsWith(SUFFIX)).entrySet()) {
            ResourceLocation file = e.getKey();
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(prefix, path.length() - SUFFIX.length()));
            try (Reader reader = e.getValue().m_215508_()) {
                // Gson's own fromJson parses leniently, so some malformed files that vanilla
                // rejects through its strict GsonHelper parse can load here.
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json == null) {
                    LOGGER.error("Couldn't load data file {} from {} as it's null or empty", id, file);
                } else if (out.putIfAbsent(id, json) != null) {
                    throw new IllegalStateException("Duplicate data file ignored with ID " + id);
                }
            } catch (IllegalArgumentException | IOException | JsonParseException ex) {
                LOGGER.error("Couldn't parse data file {} from {}", id, file, ex);
            }
        }
        return out;
    }
}
