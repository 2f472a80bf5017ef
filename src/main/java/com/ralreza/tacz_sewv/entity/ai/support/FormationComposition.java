package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;

import net.minecraft.world.entity.Entity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** Which class of body a formation member is; a formation keeps one class. */
public final class FormationComposition {
    private FormationComposition() {}

    public enum Kind {
        /** On foot. */
        INFANTRY,
        /** In a ground or water hull. */
        GROUND,
        /** In a helicopter. */
        ROTOR,
        /** In a plane. */
        PLANE
    }

    /** The unit's class by the hull it rides in (its root vehicle), on foot when none. */
    public static Kind classify(PmcUnitEntity pmc) {
        Entity root = pmc.m_20201_();
        if (!(root instanceof VehicleEntity hull)) return Kind.INFANTRY;
        if (HullFacts.isPlaneHull(hull)) return Kind.PLANE;
        return HullFacts.isHelicopterHull(hull) ? Kind.ROTOR : Kind.GROUND;
    }
}
