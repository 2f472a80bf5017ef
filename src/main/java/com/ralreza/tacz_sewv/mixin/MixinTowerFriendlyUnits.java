/*
 * Makes the tower's team resolver treat friendly units, and projectiles traced back to them, as
 * not hostile. Both hooks run at the head of the stock check. When TowerFriends spares the target,
 * the check returns false at once; otherwise the stock logic runs unchanged.
 */
package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.ai.TowerAI;
import com.atsuishio.superbwarfare.entity.vehicle.base.AutoAimableEntity;
import com.ralreza.tacz_sewv.entity.ai.support.TowerFriends;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the tower's defense loop from treating friendly units, or the
 * projectiles they own, as hostile.
 */
@Mixin(value = TowerAI.TeamResolver.class, remap = false)
public abstract class MixinTowerFriendlyUnits {

    /**
     * Cancelling with false skips the stock hostility test entirely for spared targets.
     */
    @Inject(method = "isHostile", at = @At("HEAD"), cancellable = true, require = 0)
    private static void tacz_sewv$spareUnits(AutoAimableEntity tower, Entity target,
                                             CallbackInfoReturnable<Boolean> cir) {
        if (TowerFriends.spares(tower, target)) cir.setReturnValue(false);
    }

    @Inject(method = "isHostileProjectile", at = @At("HEAD"), cancellable = true, require = 0)
    private static void tacz_sewv$spareUnitProjectiles(AutoAimableEntity tower, Projectile p,
                                                       CallbackInfoReturnable<Boolean> cir) {
        // The projectile is judged by the entity returned from m_19749_, so the ruling for its
        // shooter applies to it as well.
        if (TowerFriends.spares(tower, p.m_19749_())) cir.setReturnValue(false);
    }
}
