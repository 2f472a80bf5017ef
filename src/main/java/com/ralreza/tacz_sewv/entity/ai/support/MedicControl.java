package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.bridge.IMedicTreat;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** Medic treatment state; only medics ({@link IMedicTreat}) ever treat. */
public final class MedicControl {
    private MedicControl() {}

    public static boolean isTreating(AbstractUnit unit) {
        return unit instanceof IMedicTreat m && m.sewv$isTreating();
    }

    public static void setTreating(AbstractUnit unit, boolean treating) {
        // Only a change is written, so a synced flag is not re-sent every tick.
        if (unit instanceof IMedicTreat m && m.sewv$isTreating() != treating) m.sewv$setTreating(treating);
    }
}
