/*
 * On the server, swaps the damage amount entering the vehicle's hurt call for the value from
 * EasyModePlayerEvents.scaleHullDamage. Everything after that in hurt sees the scaled amount.
 */
package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.EasyModePlayerEvents;

import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Easy-mode scaling of the damage passed to the hull's hurt call,
 * applied on the server only.
 */
@Mixin(VehicleEntity.class)
public abstract class MixinVehicleEasyDamage {

    /**
     * ordinal 0 with argsOnly targets the first float parameter, the damage amount.
     */
    @ModifyVariable(method = "hurt", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 0)
    private float tacz_sewv$easyHullDamage(float amount, DamageSource source) {
        VehicleEntity hull = (VehicleEntity) (Object) this;
        // On the client, the amount passes through unscaled.
        if (hull.m_9236_().m_5776_()) return amount;
        return EasyModePlayerEvents.scaleHullDamage(hull, source, amount);
    }
}
