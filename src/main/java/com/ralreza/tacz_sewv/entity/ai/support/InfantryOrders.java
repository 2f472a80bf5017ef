/*
 * Provides two idleness checks for a unit. unordered returns false if m_20159_() is true or if any
 * task interface the unit implements reports active work. free additionally requires m_5448_() to
 * be null.
 */
package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.bridge.ICaptureOrder;
import com.ralreza.tacz_sewv.bridge.IEntrenched;
import com.ralreza.tacz_sewv.bridge.IEscort;
import com.ralreza.tacz_sewv.bridge.IMortarCrew;
import com.ralreza.tacz_sewv.bridge.ITowRecovery;
import com.ralreza.tacz_sewv.bridge.IVehicleBoarder;

import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

public final class InfantryOrders {
    private InfantryOrders() {}

    /**
     * Each check applies only when the unit implements that interface. A unit that implements none
     * of them passes whenever m_20159_() is false.
     */
    public static boolean unordered(AbstractUnit unit) {
        if (unit.m_20159_()) {
            return false;
        }
        if (unit instanceof IVehicleBoarder boarder
                && (boarder.tacz_sewv$getMountTargetId() != -1 || boarder.tacz_sewv$isBoarding())) {
            return false;
        }
        if (unit instanceof IMortarCrew mortar && mortar.sewv$getMortarTargetId() != -1) {
            return false;
        }
        if (unit instanceof ICaptureOrder capture && capture.sewv$hasCaptureOrder()) {
            return false;
        }
        if (unit instanceof IEntrenched entrenched && entrenched.sewv$isEntrenched()) {
            return false;
        }
        if (unit instanceof ITowRecovery towing && towing.tacz_sewv$isTowingRecovery()) {
            return false;
        }
        return !(unit instanceof IEscort escort && escort.tacz_sewv$isEscorting());
    }

    /**
     * m_5448_() is tested first, so unordered runs only when it is null.
     */
    public static boolean free(AbstractUnit unit) {
        return unit.m_5448_() == null && unordered(unit);
    }
}
