package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.fcp.FcpCompat;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * On the server, holds back the engine start of an FCP vehicle whose first
 * passenger is a unit while its engine is blocked.
 */
@Mixin(VehicleEntity.class)
public abstract class MixinVehicleAiEngine {

    @Inject(method = "baseTick", at = @At("TAIL"))
    private void tacz_sewv$aiHoldsStart(CallbackInfo ci) {
        VehicleEntity self = (VehicleEntity) (Object) this;
        // The client side returns here. The cheap checks run before the FCP calls.
        if (self.m_9236_().m_5776_()) return;
        if (!FcpCompat.isFcp(self)) return;
        // An empty vehicle has no first passenger and fails instanceof, so it returns here.
        if (!(self.m_146895_() instanceof AbstractUnit)) return;
        if (!FcpCompat.engineBlocked(self)) return;
        // This runs at the end of every base tick, so the hold is applied again each tick while
        // the engine stays blocked.
        FcpCompat.holdEngineStart(self);
    }
}
