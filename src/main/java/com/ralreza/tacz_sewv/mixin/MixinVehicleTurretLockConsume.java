package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Consume the turret yaw lock at the end of each base tick, once the
 * hull's own tick has read it.
 */
@Mixin(targets = "com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity")
public abstract class MixinVehicleTurretLockConsume {

    @Inject(method = "baseTick", at = @At("TAIL"))
    private void tacz_sewv$consumeTurretLock(CallbackInfo ci) {
        VehicleEntity hull = (VehicleEntity) (Object) this;
        // The lock lasts one tick. Anything that wants it must set it again each tick. The check
        // skips the setter when the lock is already zero.
        if (hull.getTurretYRotLock() != 0.0f) hull.setTurretYRotLock(0.0f);
    }
}
