package com.ralreza.tacz_sewv.crew;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.USunitEntity;

/** Which side a SEM unit, or the crew of a hull, fights for. */
public final class CrewFacts {

    /** The sides. The ordinal goes over the wire ({@code PacketVehicleSkin}), so constants are only appended. */
    public enum Faction {
        PMC, RU, US;

        private static final Faction[] BY_ID = values();

        /** The faction with this ordinal, or null when out of range. */
        @Nullable
        public static Faction byId(int id) {
            return id >= 0 && id < BY_ID.length ? BY_ID[id] : null;
        }
    }

    private CrewFacts() { }

    /** The unit's side, or null for a unit of none of the three. */
    @Nullable
    public static Faction factionOfCrew(AbstractUnit unit) {
        if (unit instanceof PmcUnitEntity) return Faction.PMC;
        if (unit instanceof RUunitEntity) return Faction.RU;
        if (unit instanceof USunitEntity) return Faction.US;
        return null;
    }

    /** The side of the hull's crew: the driver's, else the first unit aboard; null with no unit aboard. */
    @Nullable
    public static Faction factionOf(VehicleEntity hull) {
        if (hull.m_146895_() instanceof AbstractUnit driver) return factionOfCrew(driver);
        for (Entity e : hull.m_20197_()) {
            if (e instanceof AbstractUnit unit) return factionOfCrew(unit);
        }
        return null;
    }
}
