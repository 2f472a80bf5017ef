package com.ralreza.tacz_sewv.entity.ai.targeting;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.suppression.HullPressure;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * The shared "doing my job" test: whether a unit stays on its current target, and
 * whether a recent, hostile attacker other than that target should interrupt it.
 */
public final class AssignedTargets {
    /** How long a stamped unit stays on its current target. */
    public static final long HOLD_TICKS = 200L;

    // Game time until which each stamped unit holds its target. Weak keys so a
    // removed unit does not linger here.
    private static final Map<Mob, Long> UNTIL = Collections.synchronizedMap(new WeakHashMap<>());

    private AssignedTargets() {
    }

    /** Pin {@code unit} to its current target for {@link #HOLD_TICKS}. */
    public static void stamp(Mob unit) {
        // Restamping replaces any earlier deadline with HOLD_TICKS from now. A stamp at game time
        // 1000 holds until 1200.
        UNTIL.put(unit, unit.m_9236_().m_46467_() + HOLD_TICKS);
    }

    /** True while {@code unit} should keep its current target: a live stamp (set by
     *  {@link #stamp}), a target that hurt it recently, or the recent heavy attacker of
     *  the vehicle it rides. Expired stamps are pruned. */
    public static boolean held(Mob unit) {
        // A live stamp returns true before the target is looked at, even when there is no target.
        long now = unit.m_9236_().m_46467_();
        Long until = UNTIL.get(unit);
        if (until != null) {
            if (now < until) return true;
            UNTIL.remove(unit); // lapsed — prune
        }
        LivingEntity current = unit.m_5448_();
        if (current == null) return false;
        // The current target is the one that hurt us within the last 100 ticks.
        if (current == unit.m_21188_() && unit.f_19797_ - unit.m_21213_() <= 100L) return true;
        // This check only applies while riding a VehicleEntity. Otherwise the answer is false.
        return unit.m_20202_() instanceof VehicleEntity hull
                && current == HullPressure.recentHeavyAttacker(hull, now);
    }

    /**
     * True when {@code unit} was hurt within the last 100 ticks by a living, hostile
     * attacker that isn't its current target.
     */
    public static boolean hurtByOther(AbstractUnit unit) {
        LivingEntity attacker = unit.m_21188_();
        // An attacker that is already the current target does not count as "other", so this never
        // asks to switch to the same target.
        if (attacker == null || attacker == unit.m_5448_() || !attacker.m_6084_()) return false;
        // This uses the same inclusive 100-tick window as held(), so a hit that pins the current
        // target there is also recent here.
        if (unit.f_19797_ - unit.m_21213_() > 100L) return false;
        if (VehicleTargeting.isNonHostile(unit, attacker)) return false;
        return true;
    }
}
