/*
 * After each heat ray trace returns, this hook passes the tripod that owns the ray, the beam
 * start, the traced end point and the beam index to TripodCompat.heatRayHullHits. The owner is
 * read by reflection from a field named owner. The field is looked up once, and the result is
 * shared by every instance through two static fields, so a failed lookup disables the hook for the
 * rest of the run.
 */
package com.ralreza.tacz_sewv.mixin.tripod;

import com.ralreza.tacz_sewv.compat.TripodCompat;

import java.lang.reflect.Field;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Heat-ray hull impacts. Hooks TripodHeatRay.trace() at RETURN and hands the
 * beam's start and traced end to {@link TripodCompat#heatRayHullHits}. The
 * owning tripod is read reflectively from the {@code owner} field, resolved once.
 */
@Pseudo
@Mixin(targets = "com.xiaoxiang.tripod.entity.locomotion.TripodHeatRay", remap = false)
public abstract class MixinTripodHeatRay {

    @Unique private static Field tacz_sewv$owner;
    /**
     * Set to true before the lookup is attempted, so a failing lookup is never repeated on later
     * traces; in that case the field stays null and every later call does nothing.
     */
    @Unique private static boolean tacz_sewv$ownerResolved;

    @Inject(method = "trace", at = @At("RETURN"), remap = false)
    private void tacz_sewv$burnHulls(Vec3 startVec, Vec3 dirVec, int beam,
                                     CallbackInfoReturnable<Vec3> cir) {
        if (!tacz_sewv$ownerResolved) {
            tacz_sewv$ownerResolved = true;
            try {
                // Looked up on the runtime class of the heat ray instance this code is mixed into,
                // then made accessible so private fields can be read.
                tacz_sewv$owner = getClass().getDeclaredField("owner");
                tacz_sewv$owner.setAccessible(true);
            } catch (Throwable t) { tacz_sewv$owner = null; }
        }
        // A null traced end gives nothing to hand on, so the hull check is skipped for that beam.
        if (tacz_sewv$owner != null && cir.getReturnValue() != null) {
            try {
                Object o = tacz_sewv$owner.get(this);
                // An owner value that is not an Entity, including null, is ignored.
                if (o instanceof Entity tripod) {
                    TripodCompat.heatRayHullHits(tripod, startVec, cir.getReturnValue(), beam);
                }
            } catch (IllegalAccessException ignored) {
            }
        }
    }
}
