package com.ralreza.tacz_sewv.mixin.temp;

import com.tacz.guns.client.resource.pojo.display.gun.MuzzleFlash;

import net.nekoyuni.SimpleEnemyMod.entity.client.NpcMuzzleFlashRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Null-texture guard for SEM's NpcMuzzleFlashRenderer.doRender: NPC muzzle
 * flash rendering is cancelled whenever the flash or its texture is null.
 *
 * <p>require = 0: if the target method is missing, this mixin no-ops instead
 * of failing startup.
 */
@Mixin(value = NpcMuzzleFlashRenderer.class, remap = false)
public abstract class MixinSemMuzzleFlashGuard {

    @Inject(method = "doRender", at = @At("HEAD"), cancellable = true, require = 0)
    private static void tacz_sewv$skipUntexturedFlash(MuzzleFlash muzzleFlash, @Coerce Object data,
                                                      long elapsedTime, CallbackInfo ci) {
        // Cancelling at HEAD skips all of doRender, so nothing after it runs for a null flash or a
        // null texture.
        if (muzzleFlash == null || muzzleFlash.getTexture() == null) {
            // no texture to draw -> skip the flash
            ci.cancel();
        }
    }
}
