package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.entity.ai.support.UnitLod;
import com.ralreza.tacz_sewv.map.MapIdentity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The {@link UnitLod} gate on a SEM unit's server AI step: a full pass of the goal or target
 * selector runs only when {@link UnitLod#due} allows it; otherwise only the running goals tick, as
 * on vanilla's in-between ticks. A unit that takes a new target wakes, and its side is granted
 * the target's map identity ({@link MapIdentity#onTargetAcquired}).
 */
@Mixin(Mob.class)
public abstract class MixinUnitLodGate {

    @Redirect(method = "m_6140_", remap = false,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lnet/minecraft/world/entity/ai/goal/GoalSelector;m_25373_()V"))
    private void tacz_sewv$lodSelectorTick(GoalSelector selector) {
        if ((Object) this instanceof AbstractUnit unit && !UnitLod.due(unit)) {
            selector.m_186081_(false);
        } else {
            selector.m_25373_();
        }
    }

    @Inject(method = "m_6710_", at = @At("TAIL"), remap = false)
    private void tacz_sewv$lodWakeOnTarget(@Nullable LivingEntity target, CallbackInfo ci) {
        // The target actually taken, which need not be the one asked for.
        LivingEntity taken = ((Mob) (Object) this).m_5448_();
        if (taken != null && (Object) this instanceof AbstractUnit unit && !unit.m_9236_().m_5776_()) {
            UnitLod.onTargetAcquired(unit, taken);
            MapIdentity.onTargetAcquired(unit, taken);
        }
    }
}
