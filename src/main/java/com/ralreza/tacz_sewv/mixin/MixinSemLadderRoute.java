/*
 * Vetoes SEM's tryLadderRoute at its head in two cases: for passengers, and for any route whose
 * search rectangle around mob and target is not fully loaded. Otherwise the stock ladder search
 * runs.
 */
package com.ralreza.tacz_sewv.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.nekoyuni.SimpleEnemyMod.entity.ai.navigation.TacticalNavigationHelper")
public abstract class MixinSemLadderRoute {

    /**
     * Blocks added on each horizontal side of the rectangle that spans the mob and the target.
     */
    private static final int SEARCH_MARGIN = 24;

    /** Refuses a ladder route whose search area around mob and target reaches into unloaded
     * chunks. */
    @Inject(method = "tryLadderRoute", at = @At("HEAD"), cancellable = true, remap = false,
            require = 0)
    private static void tacz_sewv$noLadderRouteIntoUnloaded(Mob mob, Vec3 target, double speed,
                                                            CallbackInfoReturnable<Boolean> cir) {
        if (mob.m_20159_()) {
            // Passengers never take a ladder route.
            cir.setReturnValue(false);
            return;
        }
        // For example, a mob at x 10.5 and a target at x 40.2 give minX = 10 − 24 = −14 and maxX =
        // 41 + 24 = 65. Floor and ceil make the rectangle cover both fractional positions.
        int minX = (int) Math.floor(Math.min(mob.m_20185_(), target.f_82479_)) - SEARCH_MARGIN;
        int minZ = (int) Math.floor(Math.min(mob.m_20189_(), target.f_82481_)) - SEARCH_MARGIN;
        int maxX = (int) Math.ceil(Math.max(mob.m_20185_(), target.f_82479_)) + SEARCH_MARGIN;
        int maxZ = (int) Math.ceil(Math.max(mob.m_20189_(), target.f_82481_)) + SEARCH_MARGIN;
        // When the area check fails, the route is refused. Otherwise no return value is set and
        // the original runs.
        if (!mob.m_9236_().m_151572_(minX, minZ, maxX, maxZ)) {
            cir.setReturnValue(false);
        }
    }
}
