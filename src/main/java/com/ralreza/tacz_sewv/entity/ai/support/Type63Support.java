package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.Type63Entity;

import javax.annotation.Nullable;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** Type 63 launcher crew claims, kept like mortar claims. */
public final class Type63Support {
    static final String CLAIM = "sewv:type63_claim";

    private Type63Support() {}

    /** Claims the launcher for the unit and sends it to man it. */
    public static void claim(PmcUnitEntity pmc, Type63Entity launcher) {
        MortarSupport.claim(pmc, launcher, CLAIM);
    }

    /** Whether a unit other than {@code except} crews or has claimed the launcher. */
    public static boolean isClaimed(Type63Entity launcher, @Nullable AbstractUnit except) {
        return MortarSupport.crew(launcher, CLAIM, except) != null;
    }

    static void release(AbstractUnit unit) {
        MortarSupport.release(unit, CLAIM);
    }
}
