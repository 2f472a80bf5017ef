/*
 * Post-processes SEM's event cooldown. The returned tick count is passed through
 * EasyMode.eventCooldownTicks, and the result is substituted when it differs.
 */
package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.config.EasyMode;

import net.nekoyuni.SimpleEnemyMod.procedural.events.system.EventCooldownManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EventCooldownManager.class)
public abstract class MixinEventCooldownEasy {

    @Inject(method = "getCooldownTicks", at = @At("RETURN"), cancellable = true, remap = false,
            require = 0)
    private void tacz_sewv$easyEventCooldown(CallbackInfoReturnable<Integer> cir) {
        int base = cir.getReturnValue();
        int scaled = EasyMode.eventCooldownTicks(base);
        // An unchanged value leaves the original return in place, so no replacement is issued.
        if (scaled != base) {
            cir.setReturnValue(scaled);
        }
    }
}
