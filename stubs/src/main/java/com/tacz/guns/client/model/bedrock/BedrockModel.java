// Stand-in for the TACZ gun mod's BedrockModel (not served by any registry).
package com.tacz.guns.client.model.bedrock;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.compat.oculus.OculusCompat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;

/** A gun model of named bones; rendering draws nothing here, then ends its batch. */
public class BedrockModel {
    protected final List<String> bones;

    public BedrockModel(List<String> bones) {
        this.bones = List.copyOf(bones);
    }

    public List<String> getBones() { return bones; }

    public void render(PoseStack poseStack, ItemDisplayContext displayContext, MultiBufferSource.BufferSource buffers,
            int light, int overlay) {
        poseStack.m_85836_();
        poseStack.m_85849_();
        // The shader-pack compat flushes when it needs to; otherwise the model flushes its batch itself.
        if (!OculusCompat.endBatch(buffers)) buffers.m_109911_();
    }
}
