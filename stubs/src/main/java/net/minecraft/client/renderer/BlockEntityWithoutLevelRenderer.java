// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer (not served by any registry).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws items with a custom renderer (the base draws nothing). */
public class BlockEntityWithoutLevelRenderer {

    /** renderByItem */
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer,
            int light, int overlay) {
    }
}
