/*
 * Cancels a missile's distractedByDecoy at its head unless an entity tagged as a decoy lies in a
 * box grown by 33 blocks around the missile. A missile that is already distracted always runs the
 * original.
 */
package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.projectile.MissileProjectile;
import com.atsuishio.superbwarfare.init.ModTags;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips the decoy handling when no decoy is within reach of the missile. */
@Mixin(MissileProjectile.class)
public abstract class MixinMissileDecoyGate {

    /**
     * This amount is added on every side of the missile's bounding box. The searched box therefore
     * spans 66 blocks plus the box's own size on each axis.
     */
    private static final double DECOY_SEARCH_REACH = 33.0;

    @Inject(method = "distractedByDecoy", at = @At("HEAD"), cancellable = true, remap = false)
    private void tacz_sewv$skipWithoutDecoy(CallbackInfo ci) {
        MissileProjectile self = (MissileProjectile) (Object) this;
        // Already distracted: let the original run.
        if (self.isDistracted()) return;
        // The query excludes no entity and filters by entity-type tag. Only entities whose type
        // carries the decoy tag make the list non-empty.
        boolean decoyNear = !self.m_9236_().m_6249_((Entity) null,
                self.m_20191_().m_82400_(DECOY_SEARCH_REACH),
                (e) -> e.m_6095_().m_204039_(ModTags.EntityTypes.DECOY)).isEmpty();
        if (!decoyNear) ci.cancel();
    }
}
