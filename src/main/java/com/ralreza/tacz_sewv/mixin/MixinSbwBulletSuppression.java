/*
 * Forwards each server-side block hit of an SBW projectile, with its explosion radius, to
 * SuppressionBus before the stock onHitBlock runs. Nothing is cancelled.
 */
package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity;
import com.ralreza.tacz_sewv.entity.ai.suppression.SuppressionBus;

import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports server-side block impacts of SBW projectiles to the {@link SuppressionBus}. */
@Mixin(ProjectileEntity.class)
public abstract class MixinSbwBulletSuppression {

    @Inject(method = "onHitBlock", at = @At("HEAD"), require = 0)
    private void tacz_sewv$suppressAtImpact(BlockHitResult hit, CallbackInfo ci) {
        ProjectileEntity self = (ProjectileEntity) (Object) this;
        // Client-side levels return early, so each impact is reported once, from the server.
        if (self.m_9236_().f_46443_) return;
        SuppressionBus.onSbwBulletImpact(self, hit, self.getExplosionRadius());
    }
}
