/*
 * In easy mode, makes the shared rifle attack goal react later, scatter its aim more widely and
 * fire shorter bursts with longer pauses. The check runs per mob, so units that are not soft
 * infantry keep stock behavior. One injection at the end of start lengthens the delay before the
 * first shot. The other redirects sit inside handleBurstFiringState: one replaces the spread
 * helper call, and four replace reads of the burst-size and cooldown constants.
 */
package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.config.EasyMode;
import com.ralreza.tacz_sewv.config.EasyTuning;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.nekoyuni.SimpleEnemyMod.entity.ai.goals.RangedGunAttackGoal;
import net.nekoyuni.SimpleEnemyMod.entity.ai.goals.utils.AiGunSpreadHelper;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * In easy mode unit infantry react later, spread their shots wider and fire
 * two- or three-shot bursts with longer rests in between.
 *
 * Targets the shared {@link RangedGunAttackGoal}, reads the per-unit easy
 * state, and no-ops outside easy. Every site soft-fails.
 */
@Mixin(RangedGunAttackGoal.class)
public abstract class MixinSemRifleEasy {

    /**
     * Shadowed so the redirects can reach the goal's mob and return the stock burst limits when
     * easy mode is off.
     */
    @Shadow(remap = false) @Final private Mob mob;
    @Shadow(remap = false) private int attackDelay;
    @Shadow(remap = false) @Final private int MIN_BURST_SHOTS;
    @Shadow(remap = false) @Final private int MAX_BURST_SHOTS;
    @Shadow(remap = false) @Final private int MIN_BURST_COOLDOWN_TICKS;
    @Shadow(remap = false) @Final private int MAX_BURST_COOLDOWN_TICKS;

    // Easy mode: a reaction delay of at least 30 to 50 ticks before firing.
    @Inject(method = "start", at = @At("TAIL"), require = 0)
    private void tacz_sewv$easyReaction(CallbackInfo ci) {
        // Checked on every start, so a unit that leaves easy mode keeps the stock delay from its
        // next start.
        if (!EasyMode.softInfantry(mob)) return;
        final int span = 21;
        // Math.max only ever lengthens the delay. A stock delay already above RIFLE_REACTION_MIN
        // plus the random draw bounded by span is left as it is.
        attackDelay = Math.max(attackDelay,
                EasyTuning.RIFLE_REACTION_MIN + mob.m_217043_().m_188503_(span));
    }

    // Easy mode: wider spread, never below 5, growing past 5 blocks of distance.
    @Redirect(method = "handleBurstFiringState",
              at = @At(value = "INVOKE",
                       target = "Lnet/nekoyuni/SimpleEnemyMod/entity/ai/goals/utils/AiGunSpreadHelper;CalculateSpread"
                           + "(FFFFLnet/minecraft/util/RandomSource;)F"),
              remap = false, require = 0)
    private float tacz_sewv$easySpread(float angle, float distance, float base, float perBlock,
                                       RandomSource rand) {
        // Outside easy mode, the stock helper is called with the same arguments, so spread is
        // unchanged.
        if (!EasyMode.softInfantry(mob)) {
            return AiGunSpreadHelper.CalculateSpread(angle, distance, base, perBlock, rand);
        }
        // Distance adds spread only past 5 blocks. For example, with base 2 and perBlock 0.2, a
        // target at 3 blocks gives 2 + 0 = 2, and one at 25 blocks gives 2 + 20 × 0.2 = 6. Either
        // result is then raised to RIFLE_SPREAD_FLOOR_DEG if it is lower.
        final float spread = Math.max(EasyTuning.RIFLE_SPREAD_FLOOR_DEG,
                base + Math.max(0.0f, distance - 5.0f) * perBlock);
        // The random draw is centred on zero and doubled before scaling, so a draw of 0.75 gives
        // angle + 0.5 × spread.
        return angle + (rand.m_188501_() - 0.5f) * 2.0f * spread;
    }

    // Easy mode: two-to-three shot bursts with longer rests between them.
    @Redirect(method = "handleBurstFiringState",
              at = @At(value = "FIELD",
                       target = "Lnet/nekoyuni/SimpleEnemyMod/entity/ai/goals/RangedGunAttackGoal;MIN_BURST_SHOTS:I"),
              remap = false, require = 0)
    private int tacz_sewv$easyMinBurst(RangedGunAttackGoal self) {
        // Each read of this constant inside handleBurstFiringState goes through here. The three
        // redirects below follow the same pattern for the other limits.
        return EasyMode.softInfantry(mob) ? EasyTuning.RIFLE_BURST_MIN : MIN_BURST_SHOTS;
    }

    @Redirect(method = "handleBurstFiringState",
              at = @At(value = "FIELD",
                       target = "Lnet/nekoyuni/SimpleEnemyMod/entity/ai/goals/RangedGunAttackGoal;MAX_BURST_SHOTS:I"),
              remap = false, require = 0)
    private int tacz_sewv$easyMaxBurst(RangedGunAttackGoal self) {
        return EasyMode.softInfantry(mob) ? EasyTuning.RIFLE_BURST_MAX : MAX_BURST_SHOTS;
    }

    @Redirect(method = "handleBurstFiringState",
              at = @At(value = "FIELD",
                       target = "Lnet/nekoyuni/SimpleEnemyMod/entity/ai/goals/RangedGunAttackGoal;MIN_BURST_COOLDOWN_TICKS:I"),
              remap = false, require = 0)
    private int tacz_sewv$easyMinCooldown(RangedGunAttackGoal self) {
        return EasyMode.softInfantry(mob) ? EasyTuning.RIFLE_BURST_COOLDOWN_MIN : MIN_BURST_COOLDOWN_TICKS;
    }

    @Redirect(method = "handleBurstFiringState",
              at = @At(value = "FIELD",
                       target = "Lnet/nekoyuni/SimpleEnemyMod/entity/ai/goals/RangedGunAttackGoal;MAX_BURST_COOLDOWN_TICKS:I"),
              remap = false, require = 0)
    private int tacz_sewv$easyMaxCooldown(RangedGunAttackGoal self) {
        return EasyMode.softInfantry(mob) ? EasyTuning.RIFLE_BURST_COOLDOWN_MAX : MAX_BURST_COOLDOWN_TICKS;
    }
}
