/*
 * Cancels the engine utility's aircraftLoiter at its head for any vehicle whose flight mode is not
 * NONE. The stock loiter then never runs at the same time as this mod's flight script for that
 * aircraft.
 */
package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.entity.vehicle.utils.VehicleEngineUtils;
import com.ralreza.tacz_sewv.heli.IFlightDynamics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = VehicleEngineUtils.class, remap = false)
public abstract class MixinAircraftLoiterGuard {

    /** SBW's loiter is skipped while our flight script is in any mode other than 0. */
    @Inject(method = "aircraftLoiter", at = @At("HEAD"), cancellable = true, remap = false)
    private static void tacz_sewv$notWhileOurs(VehicleEntity vehicle, CallbackInfo ci) {
        // The cast assumes that every VehicleEntity passed here implements IFlightDynamics. A
        // vehicle that does not would throw ClassCastException.
        if (((IFlightDynamics) vehicle).sewv$flightMode() != IFlightDynamics.NONE) {
            ci.cancel();
        }
    }
}
