// Stand-in for the TACZ gun mod's BedrockAttachmentModel (not served by any registry).
package com.tacz.guns.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.model.bedrock.BedrockModel;
import com.tacz.guns.compat.oculus.OculusCompat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;

/** An attachment model (scopes draw a temporary lens part); draws nothing here, then ends its batch. */
public class BedrockAttachmentModel extends BedrockModel {
    public BedrockAttachmentModel(List<String> bones) {
        super(bones);
    }

    public void renderTempPart(PoseStack poseStack, ItemDisplayContext displayContext, MultiBufferSource.BufferSource buffers,
            int light, int overlay) {
        poseStack.m_85836_();
        poseStack.m_85849_();
        // The shader-pack compat flushes when it needs to; otherwise the model flushes its batch itself.
        if (!OculusCompat.endBatch(buffers)) buffers.m_109911_();
    }
}
