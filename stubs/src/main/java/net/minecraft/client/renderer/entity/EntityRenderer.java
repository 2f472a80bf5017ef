// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.entity.EntityRenderer (not served by any registry).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity (nothing is drawn without a GPU). */
public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) { }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);

    /** render(entity, yaw, partialTick, poseStack, buffers, packedLight): draws nothing without a GPU */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) { }
}
