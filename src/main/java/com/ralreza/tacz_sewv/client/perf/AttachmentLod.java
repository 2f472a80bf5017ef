package com.ralreza.tacz_sewv.client.perf;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralreza.tacz_sewv.config.PerfFlags;

import net.minecraft.world.item.ItemDisplayContext;

/**
 * Skips optional-attachment geometry for far guns in world/third-person draws:
 * beyond {@link PerfFlags#semAttachmentLodDistance()} (view-space distance) the
 * attachment is dropped. Never skips a first-person / GUI draw or a within-distance gun.
 */
public final class AttachmentLod {

    private AttachmentLod() {}

    /** True => omit optional-attachment geometry for this gun draw. */
    public static boolean skips(PoseStack poseStack, ItemDisplayContext displayContext) {
        // GUI, NONE and first-person draws never drop attachments, whatever the distance.
        if (!ThirdPersonGunFlush.isWorldContext(displayContext)) return false;
        // The test reads the draw's own model-view matrix, so it needs no camera or world-position
        // lookup.
        return CameraDistance.viewSpaceBeyond(poseStack.m_85850_().m_252922_(),
                PerfFlags.semAttachmentLodDistance());
    }
}
