package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.entity.ai.core.PathBudget;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Path searches go through the level's {@link PathBudget}: a search past the tick's budget finds
 * no path and is retried by its caller, until it has waited long enough to run anyway.
 */
@Mixin(PathNavigation.class)
public abstract class MixinPathSearchBudget {

    @Shadow(remap = false) @Final protected Level f_26495_;

    /** The tick this navigation's first refused search was made; Long.MIN_VALUE when none. */
    @Unique private long tacz_sewv$waitingSince = Long.MIN_VALUE;

    @Inject(method = "createPath(Lnet/minecraft/core/BlockPos;I)Lnet/minecraft/world/level/pathfinder/Path;",
            at = @At("HEAD"), cancellable = true)
    private void tacz_sewv$budget(BlockPos pos, int accuracy, CallbackInfoReturnable<Path> cir) {
        if (!PathBudget.tryAcquire(f_26495_, tacz_sewv$waitingSince, false)) {
            if (tacz_sewv$waitingSince == Long.MIN_VALUE) tacz_sewv$waitingSince = f_26495_.m_46467_();
            cir.setReturnValue(null);
            return;
        }
        tacz_sewv$waitingSince = Long.MIN_VALUE;
    }
}
