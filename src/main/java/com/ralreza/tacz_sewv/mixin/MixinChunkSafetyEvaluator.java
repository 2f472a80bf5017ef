/*
 * Short-circuits the SEM chunk safety evaluator's isPlayerBase so that any position SpawnZones
 * classifies as NOZONE reports true before the original logic runs.
 */
package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.zone.SpawnZones;
import com.ralreza.tacz_sewv.zone.ZoneType;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A position inside a no-zone area always counts as a player base. */
@Mixin(targets = "net.nekoyuni.SimpleEnemyMod.procedural.events.system.ChunkSafetyEvaluator")
public abstract class MixinChunkSafetyEvaluator {

    @Inject(method = "isPlayerBase", at = @At("HEAD"), cancellable = true, remap = false,
            require = 0)
    private static void tacz_sewv$noZoneIsBase(ServerLevel level, BlockPos pos,
            CallbackInfoReturnable<Boolean> cir) {
        // Only a NOZONE result overrides. For every other zone type the stock check still decides,
        // and it may still return true.
        if (SpawnZones.typeAt(level, pos) == ZoneType.NOZONE)
            cir.setReturnValue(true);
    }
}
