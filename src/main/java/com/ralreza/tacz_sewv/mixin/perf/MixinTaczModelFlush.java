package com.ralreza.tacz_sewv.mixin.perf;

import com.ralreza.tacz_sewv.client.perf.ThirdPersonGunFlush;
import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.model.bedrock.BedrockModel;
import com.tacz.guns.compat.oculus.OculusCompat;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Skips the {@code OculusCompat.endBatch} flushes in TACZ model rendering while
 * {@link ThirdPersonGunFlush#skip()} holds; otherwise the flush runs as before.
 */
@Mixin(value = {BedrockModel.class, BedrockAttachmentModel.class}, remap = false)
public abstract class MixinTaczModelFlush {

    // This catches endBatch in render and renderTempPart of both model classes. With require = 0,
    // a missing call leaves rendering unchanged.
    @Redirect(
            method = {"render*", "renderTempPart*"},
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/tacz/guns/compat/oculus/OculusCompat;endBatch(Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;)Z",
                    remap = false
            ),
            remap = false,
            require = 0
    )
    private boolean tacz_sewv$keepBatched(MultiBufferSource.BufferSource bufferSource) {
        // When skip holds, the buffer is not flushed here and the caller sees true, as if the
        // flush had succeeded.
        if (ThirdPersonGunFlush.skip()) {
            return true; // leave the batch unflushed and report success
        }
        return OculusCompat.endBatch(bufferSource);
    }
}
