package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.bridge.IMedicTreat;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** Medic treatment state: medics ({@link IMedicTreat}) keep their own flag; other units treating
 *  (PMCs with a medical kit, through PlayerReviveGoal) are held here while they treat. */
public final class MedicControl {
    private MedicControl() {}

    private static final Set<AbstractUnit> TREATING = Collections.newSetFromMap(new WeakHashMap<>());

    public static boolean isTreating(AbstractUnit unit) {
        return unit instanceof IMedicTreat m ? m.sewv$isTreating() : TREATING.contains(unit);
    }

    public static void setTreating(AbstractUnit unit, boolean treating) {
        // Only a change is written, so a synced flag is not re-sent every tick.
        if (unit instanceof IMedicTreat m) {
            if (m.sewv$isTreating() != treating) m.sewv$setTreating(treating);
        } else if (treating) TREATING.add(unit);
        else TREATING.remove(unit);
    }
}
