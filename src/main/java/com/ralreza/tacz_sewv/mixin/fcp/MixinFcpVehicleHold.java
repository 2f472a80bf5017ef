/*
 * Hooks two FCP vehicle classes named by string. Before a vehicle is removed, VehicleDrops scrubs
 * its hold using the removal reason. Before the inventory opens, VehicleAccessLive judges the
 * player's access, and any verdict other than ALLOW is reported to the player and stops the open.
 */
package com.ralreza.tacz_sewv.mixin.fcp;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.crew.VehicleAccess;
import com.ralreza.tacz_sewv.crew.VehicleAccessLive;
import com.ralreza.tacz_sewv.util.VehicleDrops;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * FCP vehicle holds: scrubs the hold when the vehicle is removed, and blocks
 * {@code openVehicleInventory} unless the access verdict allows it.
 */
@Mixin(targets = {
        "frontline.combat.fcp.entity.vehicle.CamoVehicleBase",
        "frontline.combat.fcp.entity.vehicle.CamoArtilleryBase"
})
public abstract class MixinFcpVehicleHold {

    // HEAD runs the scrub before the vehicle's own removal logic. remap is on because remove is a
    // game method.
    @Inject(method = "remove", at = @At("HEAD"), remap = true)
    private void tacz_sewv$scrubHold(Entity.RemovalReason reason, CallbackInfo ci) {
        VehicleDrops.scrubFcpHold((VehicleEntity) (Object) this, reason);
    }

    @Inject(method = "openVehicleInventory", at = @At("HEAD"), cancellable = true, remap = false)
    private void tacz_sewv$lockHold(ServerPlayer player, CallbackInfo ci) {
        VehicleAccess.Verdict verdict = VehicleAccessLive.verdict(player, (VehicleEntity) (Object) this);
        if (verdict == VehicleAccess.Verdict.ALLOW) return;
        // The player learns the verdict first. Without ci.cancel() the inventory would still open.
        VehicleAccessLive.tell(player, verdict);
        ci.cancel();
    }
}
