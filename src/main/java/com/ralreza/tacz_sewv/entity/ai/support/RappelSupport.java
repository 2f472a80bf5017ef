package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;

import net.minecraft.world.entity.Entity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** Who may leave an aircraft by rope or, with {@link AirDropSequence}, by parachute: live unit
 *  passengers of a helicopter or plane that neither fly nor work a turret. */
public final class RappelSupport {
    private RappelSupport() {}

    public static boolean isRappelEligible(VehicleEntity hull, Entity passenger) {
        if (!(passenger instanceof AbstractUnit unit) || !unit.m_6084_()
                || !(HullFacts.isHelicopterHull(hull) || HullFacts.isPlaneHull(hull))) return false;
        if (passenger.m_20202_() != hull || hull.m_146895_() == passenger) return false;
        return !hull.hasTurret() || hull.getSeatIndex(passenger) != hull.getTurretControllerIndex();
    }

    public static boolean hasEligiblePassenger(VehicleEntity hull) {
        for (Entity p : hull.m_20197_()) {
            if (isRappelEligible(hull, p)) return true;
        }
        return false;
    }
}
