package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.crew.Veterancy;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Veterancy from the hull's server-side hurt calls: a hit that takes the last of its health credits
 * the destroyed hull to the attacker while the riders are still aboard; any other hit from outside
 * is an engagement the hull survived.
 */
@Mixin(VehicleEntity.class)
public abstract class MixinVehicleVeterancy {

    @Inject(method = "hurt", at = @At("HEAD"))
    private void tacz_sewv$creditVeterancy(DamageSource source, float amount,
                                           CallbackInfoReturnable<Boolean> cir) {
        VehicleEntity hull = (VehicleEntity) (Object) this;
        Entity attacker = source.m_7639_();
        if (hull.m_9236_().m_5776_() || hull.isWreck() || attacker == null || attacker.m_20201_() == hull) return;
        if (amount >= hull.getHealth()) {
            Veterancy.onHullDestroyed(hull, attacker);
        } else {
            Veterancy.onEngagementSurvived(hull);
        }
    }
}
