// Stand-in for the TACZ gun mod's GunItemRendererWrapper (not served by any registry).
package com.tacz.guns.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.TimelessAPI;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** The gun item renderer: draws the gun's display model, except in first person, the off hand and the GUI. */
public class GunItemRendererWrapper extends BlockEntityWithoutLevelRenderer {

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer,
            int light, int overlay) {
        // First person is drawn by the hand renderer, the off hand not at all, the GUI as a slot icon.
        if (displayContext.m_269069_() || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.GUI) return;
        TimelessAPI.getGunDisplay(stack).ifPresent(display -> {
            poseStack.m_85836_();
            display.getGunModel().render(poseStack, displayContext, (MultiBufferSource.BufferSource) buffer, light, overlay);
            poseStack.m_85849_();
        });
    }
}
