/*
 * Hooks the head of the BLU-43's touchEntity lambda, which takes an entity and returns a boolean.
 * It forces false for any entity MineFriends spares, so those entities are never selected by that
 * lambda.
 */
package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.projectile.Blu43Entity;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MineFriends;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The BLU-43 ignores entities that {@link MineFriends} spares. */
@Mixin(Blu43Entity.class)
public abstract class MixinBlu43FriendlyFilter {

    /**
     * With require = 0, a missing lambda of this name does not stop loading. The filter then
     * simply does not apply.
     */
    @Inject(method = "touchEntity$lambda$2", at = @At("HEAD"), cancellable = true, remap = false,
            require = 0)
    private static void tacz_sewv$spareFriendly(Blu43Entity self, Entity e,
                                                CallbackInfoReturnable<Boolean> cir) {
        if (MineFriends.spares(self, e))
            cir.setReturnValue(false);
    }
}
