/*
 * Cancels damage at the head of a destroyable projectile's hurt method when the damage comes from
 * the same crewed hull that fired it. Shells from one hull therefore do not knock each other out.
 */
package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.projectile.DestroyableProjectile;
import com.ralreza.tacz_sewv.entity.ai.core.ProjectileOwners;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A projectile fired from a crewed hull takes no damage from sources of the same hull. */
@Mixin(DestroyableProjectile.class)
public abstract class MixinDestroyableProjectileSiblingBlast {

    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true, require = 0)
    private void tacz_sewv$ignoreSiblingBlast(DamageSource source, float amount,
                                              CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        // Projectiles with no crewed hull take the stock path untouched.
        if (ProjectileOwners.crewedHull(self) == null) return;
        // Both the direct source entity and the causing entity are compared. A sibling shell's
        // blast and the hull's own crew both count as the same hull.
        if (ProjectileOwners.sameCrewedHull(self, source.m_7640_())
                || ProjectileOwners.sameCrewedHull(self, source.m_7639_())) {
            // Returning false reports the hit as not applied.
            cir.setReturnValue(false);
        }
    }
}
