// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.texture.TextureManager (not served by any registry).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Textures by id: registered ones, and resource textures made on first use. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    /** register(id, texture): replaces (and closes) any texture under that id */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = byPath.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** getTexture(id): the texture, loading the resource texture on first use */
    public AbstractTexture m_118506_(ResourceLocation id) {
        return byPath.computeIfAbsent(id, SimpleTexture::new);
    }

    /** release(id): forgets and closes the texture */
    public void m_118513_(ResourceLocation id) {
        AbstractTexture t = byPath.remove(id);
        if (t != null) t.close();
    }
}
