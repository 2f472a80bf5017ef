// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.EntityModel (not served by any registry).
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** An entity's model, posed each frame before it is drawn. */
public abstract class EntityModel<T extends Entity> {
    /** setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch) */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);
}
