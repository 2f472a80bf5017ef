package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.entity.ai.support.VehicleFormation;

import net.minecraft.world.entity.player.Player;
import net.nekoyuni.SimpleEnemyMod.entity.ai.goals.PmcOrderGoal;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * SEM's order goal leaves a following unit that holds a formation slot alone, so the addon's
 * follow walk takes it to its slot instead of SEM's walk to the owner.
 */
@Mixin(PmcOrderGoal.class)
public abstract class MixinSemFollowSlot {

    @Shadow(remap = false) @Final private PmcUnitEntity unit;

    @Inject(method = "canUse", at = @At("HEAD"), cancellable = true)
    private void tacz_sewv$slotHolder(CallbackInfoReturnable<Boolean> cir) {
        Player owner = unit.getOrder() == OrderType.FOLLOW_COMMANDER ? unit.getOwner() : null;
        if (owner != null && VehicleFormation.formationSlotCenter(unit, owner.m_20182_()) != null) {
            cir.setReturnValue(false);
        }
    }
}
