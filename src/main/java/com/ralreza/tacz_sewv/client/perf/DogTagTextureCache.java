/*
 * Returns dog-tag icon textures keyed by text and regenerates one only when the pixel grid no
 * longer equals the stored copy. The map is read and written only on the render thread. When the
 * cache flag is off or the call comes from another thread, generation bypasses the map. Entries
 * and their textures are released when a client level unloads or the map fills.
 */
package com.ralreza.tacz_sewv.client.perf;

import com.atsuishio.superbwarfare.tools.SpritePixelHelper;
import com.mojang.blaze3d.systems.RenderSystem;
import com.ralreza.tacz_sewv.config.PerfFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Caches generated dog-tag icon textures by path, reusing an entry while its pixel grid is unchanged.
 * Cache state is render-thread only and releases registered textures on level unload.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DogTagTextureCache {

    /**
     * Not an LRU: when a new text arrives at 512 entries, the whole map is cleared and every
     * texture is released first.
     */
    private static final int MAX_ENTRIES = 512;
    private static final Map<String, Entry> ENTRIES = new HashMap<>();

    private DogTagTextureCache() {}

    public static ResourceLocation icon(SpritePixelHelper helper, List<List<Short>> grid, String text) {
        if (!PerfFlags.dogTagIconCache() || !RenderSystem.isOnRenderThread()) {
            return helper.getDogTagIcon(grid, text);
        }

        Entry entry = ENTRIES.get(text);
        // List.equals compares element by element, so an equal grid in a new list instance still
        // hits.
        if (entry != null && entry.snapshot.equals(grid)) {
            return entry.location;
        }

        ResourceLocation location = helper.getDogTagIcon(grid, text);
        // Only a new key triggers the size check; regenerating an existing text just overwrites
        // its entry.
        if (entry == null && ENTRIES.size() >= MAX_ENTRIES) {
            clear();
        }
        // Stores a deep copy so later changes to the caller's grid cannot alter the cached key.
        ENTRIES.put(text, new Entry(snapshot(grid), location));
        return location;
    }

    public static int size() {
        return ENTRIES.size();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!event.getLevel().m_5776_()) return;
        // Clearing is queued as a render call because the map and the texture releases belong to
        // the render thread.
        RenderSystem.recordRenderCall(DogTagTextureCache::clear);
    }

    private static void clear() {
        TextureManager textures = Minecraft.m_91087_().m_91097_();
        for (Entry entry : ENTRIES.values()) {
            textures.m_118513_(entry.location);
        }
        ENTRIES.clear();
    }

    private static List<List<Short>> snapshot(List<List<Short>> grid) {
        List<List<Short>> copy = new ArrayList<>(grid.size());
        for (List<Short> row : grid) {
            copy.add(new ArrayList<>(row));
        }
        return copy;
    }

    private record Entry(List<List<Short>> snapshot, ResourceLocation location) {
    }
}
