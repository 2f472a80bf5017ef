/*
 * Redirects the Projectile.shoot call inside the gun item's shootBullet. A shell fired by a unit
 * in an artillery hull's turret seat can then leave at a charge velocity chosen by
 * ArtillerySupport. Every other shot passes its original velocity and inaccuracy straight through.
 */
package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.base.ArtilleryEntity;
import com.ralreza.tacz_sewv.entity.ai.support.ArtillerySupport;

import net.minecraft.world.entity.projectile.Projectile;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** While a unit at the turret lays the gun, the shell is fired with the hull's charge velocity
 * instead of the stock one. */
@Mixin(targets = "com.atsuishio.superbwarfare.item.gun.GunItem")
public abstract class MixinArtilleryReducedCharge {

    @Redirect(method = "shootBullet(Lcom/atsuishio/superbwarfare/data/gun/ShootParameters;)Z",
            at = @At(value = "INVOKE", remap = true,
                    target = "Lnet/minecraft/world/entity/projectile/Projectile;shoot(DDDFF)V"),
            remap = false)
    private void tacz_sewv$reducedCharge(Projectile shell, double x, double y, double z,
                                         float velocity, float inaccuracy) {
        // All four checks must hold. The shell's owner is a unit, that unit rides an artillery
        // hull, it sits in the hull's turret-controller seat, and the hull is being laid.
        // Otherwise the velocity stays unchanged.
        if (shell.m_19749_() instanceof AbstractUnit gunner
                && gunner.m_20202_() instanceof ArtilleryEntity hull
                && hull.getNthEntity(hull.getTurretControllerIndex()) == gunner
                && ArtillerySupport.isLaying(hull)) {
            // A null charge means no override applies, so the stock velocity is kept.
            Float charge = ArtillerySupport.chargeFor(hull);
            if (charge != null) velocity = charge;
        }
        // Exactly one shoot call is always made, so the shell is launched whether or not the
        // velocity was replaced.
        shell.m_6686_(x, y, z, velocity, inaccuracy);
    }
}
