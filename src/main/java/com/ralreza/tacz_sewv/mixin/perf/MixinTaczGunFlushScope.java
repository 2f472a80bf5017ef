package com.ralreza.tacz_sewv.mixin.perf;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralreza.tacz_sewv.client.perf.ThirdPersonGunFlush;
import com.tacz.guns.client.renderer.item.GunItemRendererWrapper;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets each TACZ gun item render with {@link ThirdPersonGunFlush#enter} and
 * {@link ThirdPersonGunFlush#exit}, so {@link MixinTaczModelFlush} knows whether the gun being drawn
 * may skip its flushes. {@code require = 0} keeps a miss inert.
 */
@Mixin(value = GunItemRendererWrapper.class, remap = false)
public abstract class MixinTaczGunFlushScope {

    // renderByItem is the game's item-renderer method, so its name is remapped.
    @Inject(method = "renderByItem", at = @At("HEAD"), remap = true, require = 0)
    private void tacz_sewv$enterGun(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                                    MultiBufferSource buffer, int light, int overlay, CallbackInfo ci) {
        ThirdPersonGunFlush.enter(poseStack, stack, displayContext);
    }

    // Every return closes the render opened at HEAD.
    @Inject(method = "renderByItem", at = @At("RETURN"), remap = true, require = 0)
    private void tacz_sewv$exitGun(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                                   MultiBufferSource buffer, int light, int overlay, CallbackInfo ci) {
        ThirdPersonGunFlush.exit();
    }
}
