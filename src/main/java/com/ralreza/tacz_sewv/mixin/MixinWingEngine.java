package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineInfo;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.entity.vehicle.utils.VehicleEngineUtils;
import com.ralreza.tacz_sewv.heli.IFlightDynamics;
import com.ralreza.tacz_sewv.wing.WingFlight;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs our own flight model ahead of SBW's aircraft engine and cancels
 * SBW's one whenever ours reports a non-zero flight mode.
 */
@Mixin(value = VehicleEngineUtils.class, remap = false)
public abstract class MixinWingEngine {

    @Inject(method = "aircraftEngine", at = @At("HEAD"), cancellable = true, remap = false)
    private static void tacz_sewv$flyOurs(VehicleEntity vehicle, EngineInfo.Aircraft engine,
                                          CallbackInfo ci) {
        // The client tick also gets the engine data, while the server tick uses only the vehicle.
        int mode = vehicle.m_9236_().f_46443_
                ? WingFlight.clientTick(vehicle, engine)
                : WingFlight.serverTick(vehicle);
        // Store the current flight mode on the vehicle.
        ((IFlightDynamics) vehicle).sewv$setFlightMode(mode);
        // The mode is stored before cancelling, so a mode of 0 is recorded too. Mode 0 lets the
        // stock aircraft engine run, and any other mode skips it.
        if (mode != IFlightDynamics.NONE) ci.cancel();
    }
}
