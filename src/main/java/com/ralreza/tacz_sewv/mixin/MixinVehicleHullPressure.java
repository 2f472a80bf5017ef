/*
 * Turns server-side hurt calls on a vehicle into suppression pressure, stored in fields exposed
 * through IHullPressure. It also records which living attacker last landed a heavy hit, and when.
 * The hook runs at the head of hurt and never cancels, so damage proceeds normally.
 * HullPressure.add receives the hull together with the current game time, and the pressure getters
 * and setters expose the raw value and its stamp.
 */
package com.ralreza.tacz_sewv.mixin;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IHullPressure;
import com.ralreza.tacz_sewv.config.EasyMode;
import com.ralreza.tacz_sewv.entity.ai.suppression.HullPressure;
import com.ralreza.tacz_sewv.entity.ai.suppression.SuppressionBus;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Builds suppression pressure on the hull from its server-side hurt calls
 * and remembers the last living attacker that landed a heavy hit.
 */
@Mixin(VehicleEntity.class)
public abstract class MixinVehicleHullPressure implements IHullPressure {

    @Unique private float tacz_sewv$pressure;
    /**
     * Long.MIN_VALUE marks pressure that has never been stamped.
     */
    @Unique private long  tacz_sewv$pressureStamp = Long.MIN_VALUE;
    // Last heavy attacker; -1 until a heavy hit lands.
    @Unique private int  tacz_sewv$heavyAttackerId = -1;
    /**
     * Holds the game time of the heavy hit, set in the same call that sets the attacker id.
     */
    @Unique private long tacz_sewv$heavyAttackStamp = Long.MIN_VALUE;

    @Override public int  sewv$getHeavyAttackerId()    { return tacz_sewv$heavyAttackerId; }
    @Override public long sewv$getHeavyAttackStamp()   { return tacz_sewv$heavyAttackStamp; }
    /**
     * Id and stamp are always written together.
     */
    @Override public void sewv$setHeavyAttacker(int id, long gt) {
        tacz_sewv$heavyAttackerId = id;
        tacz_sewv$heavyAttackStamp = gt;
    }

    @Override public float sewv$getPressureRaw()      { return tacz_sewv$pressure; }
    @Override public void  sewv$setPressureRaw(float v) { tacz_sewv$pressure = v; }
    @Override public long  sewv$getPressureStamp()    { return tacz_sewv$pressureStamp; }
    @Override public void  sewv$setPressureStamp(long t){ tacz_sewv$pressureStamp = t; }

    @Inject(method = "hurt", at = @At("HEAD"), require = 0)
    private void tacz_sewv$notePressure(DamageSource source, float amount,
                                        CallbackInfoReturnable<Boolean> cir) {
        VehicleEntity hull = (VehicleEntity) (Object) this;
        if (hull.m_9236_().m_5776_()) return;
        // Nothing is recorded while suppression is disabled, including the heavy-attacker memory.
        if (!SuppressionBus.enabled()) return;
        // Damage with no attacker only counts when it is fire.
        Entity attacker = source.m_7639_();
        if (attacker == null && !source.m_269533_(DamageTypeTags.f_268415_)) return;
        // Damage from someone riding this hull does not count.
        if (attacker != null && attacker.m_20201_() == hull) return;
        // Pressure grows with the hit relative to the hull's max health, then is scaled by the
        // per-hull easy-mode factor.
        float add = HullPressure.hitAmount(amount, hull.getMaxHealth())
                * EasyMode.suppressionScale(hull);
        // The same game time stamps both the pressure and any heavy attacker from this hit.
        long now = hull.m_9236_().m_46467_();
        HullPressure.add(hull, add, now);
        // Heavy hits from a living attacker are remembered.
        if (attacker instanceof LivingEntity
                && HullPressure.isHeavy(amount, hull.getMaxHealth())) {
            sewv$setHeavyAttacker(attacker.m_19879_(), now);
        }
    }
}
