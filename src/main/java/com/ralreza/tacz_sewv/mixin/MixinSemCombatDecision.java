/*
 * Rewrites the CombatDecisionContext that SEM's evaluate returns. Its pressure, confidence,
 * advance flag and reason are copied into locals, the armor pass and then the doctrine pass adjust
 * them in that order, and a new context is built only if either pass fired. Because doctrine runs
 * second, it works on the armor-adjusted pressure and confidence. Either pass can clear advance,
 * but neither can set it. Ambush, CQB, killzone, role and squad fields are copied from the
 * original.
 */
package com.ralreza.tacz_sewv.mixin;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.support.SmallArmsSupport;
import com.ralreza.tacz_sewv.entity.ai.suppression.InfantryArmorDoctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;

import net.minecraft.world.entity.LivingEntity;
import net.nekoyuni.SimpleEnemyMod.entity.ai.decision.CombatDecisionContext;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adjusts SEM's combat decision after it is evaluated:
 *
 * 1. ARMOR — against an armored target (when infantry armor awareness is on) riflemen get
 *    more pressure, less confidence and stop advancing; launcher gunners only get their
 *    confidence adjusted.
 * 2. DOCTRINE — owned PMC units with a non-neutral doctrine get pressure, confidence and the
 *    advance decision from their doctrine.
 */
@Mixin(CombatDecisionContext.class)
public abstract class MixinSemCombatDecision {

    @Inject(method = "evaluate", at = @At("RETURN"), cancellable = true, remap = false,
            require = 0)
    private static void tacz_sewv$armorIsArmor(AbstractUnit unit, LivingEntity target,
                                               boolean canSee, double distance,
                                               CallbackInfoReturnable<CombatDecisionContext> cir) {
        if (unit.m_20159_()) return; // passenger units keep SEM's stock behaviour

        CombatDecisionContext c = cir.getReturnValue();
        // A null context from evaluate is left as returned.
        if (c == null) return;
        float pressure = c.threatPressure();
        float confidence = c.combatConfidence();
        boolean advance = c.shouldAdvance();
        String reason = c.reason();
        boolean changed = false;

        // 1. ARMOR
        float tier = SewvConfig.INFANTRY_ARMOR_AWARENESS.get()
                ? InfantryArmorDoctrine.tierOf(target) : 0.0f;
        // The tier is 0 when armor awareness is off, so a disabled config skips this whole pass.
        // Any positive tier from tierOf triggers it.
        if (tier > 0.0f) {
            boolean gunner = SmallArmsSupport.holdsLauncher(unit);
            if (!gunner) pressure = InfantryArmorDoctrine.riflemanPressure(pressure, tier);
            confidence = gunner ? InfantryArmorDoctrine.gunnerConfidence(confidence, tier)
                    : InfantryArmorDoctrine.riflemanConfidence(confidence, tier);
            // Only riflemen lose the advance. Launcher holders keep SEM's advance decision and
            // their pressure.
            if (!gunner) advance = false;
            // Reason suffixes accumulate. For example, a rifleman facing armor under a non-neutral
            // doctrine ends with " +armor +doctrine".
            reason = reason + (gunner ? " +armor(at)" : " +armor");
            changed = true;
        }

        // 2. DOCTRINE
        if (unit instanceof PmcUnitEntity pmc && pmc.getOwnerUUID() != null) {
            // Only PMC units with an owner reach this point. A neutral doctrine changes nothing
            // and does not mark the context as changed.
            Doctrine doctrine = Doctrine.forCrew(unit);
            if (!doctrine.isNeutral()) {
                pressure = DoctrineKnobs.infantryPressure(doctrine, pressure);
                confidence = DoctrineKnobs.infantryConfidence(doctrine, confidence);
                if (!DoctrineKnobs.infantryMayAdvance(doctrine)) advance = false;
                reason = reason + " +doctrine";
                changed = true;
            }
        }

        // When nothing changed, the original context object is kept and no new one is built.
        if (!changed) return;
        // The argument order must match CombatDecisionContext's constructor. Any shift in that
        // signature breaks this call.
        cir.setReturnValue(new CombatDecisionContext(pressure, confidence, advance,
                c.shouldHoldAmbush(), c.cqbMode(), c.killzone(), c.roleProfile(),
                c.squadContext(), reason));
    }
}
