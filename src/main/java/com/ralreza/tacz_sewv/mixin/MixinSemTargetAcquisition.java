package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.entity.ai.sensor.UnitAcquisition;
import com.ralreza.tacz_sewv.entity.ai.sensor.UnitScanShare;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.nekoyuni.SimpleEnemyMod.entity.ai.goals.UnitTargetGoal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * SEM's target goal scans through {@link UnitScanShare} and takes a new target only once
 * {@link UnitAcquisition} has let the unit acquire it.
 */
@Mixin(UnitTargetGoal.class)
public abstract class MixinSemTargetAcquisition {

    @Shadow(remap = false) @Final private AbstractUnit unit;
    @Shadow(remap = false) private LivingEntity candidate;

    /** The nearby scan is served from the unit's shared scan while semScanShare is on. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Redirect(method = "pick", remap = false, require = 0,
              at = @At(value = "INVOKE", remap = true,
                       target = "Lnet/minecraft/world/level/Level;getEntitiesOfClass(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"))
    private List tacz_sewv$sharedScan(Level level, Class cls, AABB box, Predicate predicate) {
        return UnitScanShare.candidates(unit, level, cls, box, predicate);
    }

    /** A fresh candidate is not taken while the unit is still acquiring it. */
    @Inject(method = "canUse", at = @At("RETURN"), cancellable = true, require = 0)
    private void tacz_sewv$acquisitionDelay(CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ() && UnitAcquisition.denies(unit, candidate, unit.m_9236_().m_46467_())) {
            cir.setReturnValue(false);
        }
    }
}
