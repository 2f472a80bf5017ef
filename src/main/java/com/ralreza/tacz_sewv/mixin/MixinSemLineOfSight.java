/*
 * Routes SEM's tactical line-of-sight helper through this mod's utilities. Block raycasts and
 * block-state reads go to LoadedClip, and the foliage-transparent sight check is memoised per
 * observer and target pair in SemLosCache. The two hooks on that check work as a pair: the head
 * hook answers from the cache when it can, and the return hook stores whatever the original
 * computed. When the head hook answers, the method returns early and the original computation does
 * not run.
 */
package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.entity.ai.sensor.SemLosCache;
import com.ralreza.tacz_sewv.util.LoadedClip;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.nekoyuni.SimpleEnemyMod.entity.ai.sensing.TacticalLineOfSightHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TacticalLineOfSightHelper.class, remap = false)
public abstract class MixinSemLineOfSight {

    /** Sight checks go through {@link LoadedClip} instead of the level directly. */
    @Redirect(method = "hasColliderLineOfSight", require = 0,
              at = @At(value = "INVOKE", remap = true,
                       target = "Lnet/minecraft/world/level/Level;clip(Lnet/minecraft/world/level/ClipContext;)Lnet/minecraft/world/phys/BlockHitResult;"))
    private static BlockHitResult tacz_sewv$loadedClip(Level level, ClipContext context) {
        return LoadedClip.clip(level, context);
    }

    @Redirect(method = "hasSoftObstacleTransparentLineOfSight", require = 0,
              at = @At(value = "INVOKE", remap = true,
                       target = "Lnet/minecraft/world/level/Level;getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;"))
    private static BlockState tacz_sewv$loadedBlock(Level level, BlockPos pos) {
        // The soft-obstacle check also reads each block state through LoadedClip, so it uses the
        // same block source as the collider raycast.
        return LoadedClip.blockAt(level, pos);
    }

    @Inject(method = "hasFoliageTransparentLineOfSight", at = @At("HEAD"), cancellable = true, require = 0)
    private static void tacz_sewv$reuseSight(LivingEntity observer, LivingEntity target,
                                             CallbackInfoReturnable<Boolean> cir) {
        // A null observer or target bypasses the cache, and the original handles it.
        if (observer == null || target == null) return;
        int cached = SemLosCache.lookup(observer, target);
        // A negative lookup result means a miss. A value of 1 means visible, and any other
        // non-negative value means blocked.
        if (cached >= 0) cir.setReturnValue(cached == 1);
    }

    @Inject(method = "hasFoliageTransparentLineOfSight", at = @At("RETURN"), require = 0)
    private static void tacz_sewv$keepSight(LivingEntity observer, LivingEntity target,
                                            CallbackInfoReturnable<Boolean> cir) {
        // The same null guard as the head hook, so the cache never receives a null key.
        if (observer == null || target == null) return;
        // getReturnValueZ reads the primitive boolean result that the original produced.
        SemLosCache.store(observer, target, cir.getReturnValueZ());
    }
}
