package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.projectile.Tm62Entity;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MineFriends;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets friendly entities pass the TM-62's touch predicate without
 * triggering it. require 0: where the predicate is missing, the mine
 * keeps its stock behavior.
 */
@Mixin(Tm62Entity.class)
public abstract class MixinTm62FriendlyFilter {

    /**
     * The target is matched by its exact method name. If the name changes, require 0 lets this
     * skip without error.
     */
    @Inject(method = "touchEntity$lambda$2", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void tacz_sewv$spareFriendly(Tm62Entity self, Entity e,
                                                CallbackInfoReturnable<Boolean> cir) {
        // Returning false keeps a spared entity from setting off the mine. Otherwise the stock
        // predicate decides.
        if (MineFriends.spares(self, e)) cir.setReturnValue(false);
    }
}
