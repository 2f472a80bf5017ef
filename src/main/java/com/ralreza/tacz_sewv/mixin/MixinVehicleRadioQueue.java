/*
 * Gives each vehicle a lazily created radio queue through IHullRadio. At the end of every base
 * tick, any queued messages are drained through CrewRadio. Callers that only read use
 * sewv$radioOrNull, so they avoid creating a queue.
 */
package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IHullRadio;
import com.ralreza.tacz_sewv.crew.CrewRadio;
import com.ralreza.tacz_sewv.crew.RadioQueue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hull-resident radio queue, created on first use and drained at the end
 * of each base tick, after the hull's own tick has run.
 */
@Mixin(VehicleEntity.class)
public abstract class MixinVehicleRadioQueue implements IHullRadio {

    @Unique private RadioQueue tacz_sewv$radio;

    @Override
    public RadioQueue sewv$radio() {
        RadioQueue q = tacz_sewv$radio;
        // Created on first request and reused afterward.
        if (q == null) tacz_sewv$radio = q = new RadioQueue();
        return q;
    }

    @Override
    public RadioQueue sewv$radioOrNull() { return tacz_sewv$radio; }

    @Inject(method = "baseTick", at = @At("TAIL"))
    private void tacz_sewv$drainRadio(CallbackInfo ci) {
        RadioQueue q = tacz_sewv$radio;
        // Hulls with no queue or an empty one skip the drain call.
        if (q == null || q.isEmpty()) return;
        CrewRadio.drain((VehicleEntity) (Object) this, q);
    }
}
