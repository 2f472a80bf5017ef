package com.ralreza.tacz_sewv.zone;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class SpawnZoneJoin {

    private static final String ADMITTED = "sewv:zone_admitted";

    private SpawnZoneJoin() {}

    /**
     * {@code true} → drop the join. Units loaded from disk or riding a vehicle are
     * always admitted.
     */
    public static boolean refuses(ServerLevel level, Entity unit, boolean loadedFromDisk) {
        final CompoundTag data = unit.getPersistentData();

        // Admitting is sticky: once admitted, a unit is never refused again.
        if (data.m_128471_(ADMITTED)) return false;

        // A refusal leaves the flag unset, so the unit's next join is checked again.
        if (!loadedFromDisk && unit.m_20202_() == null
                && !SpawnZones.allows(level, unit.m_20183_())) {
            return true;
        }
        // Persistent data is saved with the unit, so admission outlives reloads.
        data.m_128379_(ADMITTED, true);
        return false;
    }
}
