// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.texture.SimpleTexture (not served by any registry).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A texture loaded from a resource file by id. */
public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation f_118129_;

    public SimpleTexture(ResourceLocation location) {
        this.f_118129_ = location;
    }
}
