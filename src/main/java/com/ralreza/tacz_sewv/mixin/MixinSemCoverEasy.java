/*
 * Wraps every call to SEM's cover-search cooldown config inside SeekCoverGoal. For units that
 * EasyMode marks as timid the cooldown is halved. All other units get the stock value.
 */
package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.config.EasyMode;

import net.nekoyuni.SimpleEnemyMod.config.common.TacticalAiConfig;
import net.nekoyuni.SimpleEnemyMod.entity.ai.goals.SeekCoverGoal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(SeekCoverGoal.class)
public abstract class MixinSemCoverEasy {

    /**
     * This is the goal's own unit, read so the redirect can ask about the unit this goal instance
     * belongs to.
     */
    @Shadow(remap = false) @Final private AbstractUnit unit;

    /** A timid unit searches for cover twice as often. */
    @Redirect(method = "*",
              at = @At(value = "INVOKE",
                       target = "Lnet/nekoyuni/SimpleEnemyMod/config/common/TacticalAiConfig;coverSearchCooldownTicks()I"),
              remap = false, require = 0)
    private int tacz_sewv$easyCoverCooldown() {
        int base = TacticalAiConfig.coverSearchCooldownTicks();
        // Math.max keeps the cooldown at one tick or more. For example, a base of 1 would halve to
        // 0 but stays 1, while a base of 40 becomes 20.
        return EasyMode.timid(unit) ? Math.max(1, base / 2) : base;
    }
}
