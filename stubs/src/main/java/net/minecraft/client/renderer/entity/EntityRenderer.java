// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.entity.EntityRenderer (not served by any registry).
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity (nothing is drawn without a GPU). */
public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) { }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);
}
