package com.ralreza.tacz_sewv.spawn;

import com.ralreza.tacz_sewv.util.LoadedTerrain;
import com.ralreza.tacz_sewv.zone.SpawnZones;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * A footslogging squad member: one {@link AbstractUnit} scattered around an
 * anchor, placed on loaded, spawn-allowed ground.
 */
public final class InfantrySpawner {

    /** Snap radius handed to {@link SpawnZones#snapToAllowed}. */
    private static final int ZONE_SNAP_CHUNKS = 2;

    private InfantrySpawner() {}

    /**
     * Create one unit within {@code scatter} blocks of {@code anchor} on
     * loaded ground, or null when no usable ground exists.
     */
    @Nullable
    public static AbstractUnit spawn(
            ServerLevel level,
            BlockPos anchor,
            TankSpawner.TankFaction faction,
            @Nullable UUID ownerId,
            int scatter) {
        // A negative scatter counts as zero, which keeps the bound s * 2 + 1 at least 1 and puts
        // the unit on the anchor column.
        int s = Math.max(0, scatter);
        // Subtracting s centres the offset on the anchor. For example, scatter 3 gives a bound of
        // 7, shifted down by 3.
        int x = anchor.m_123341_() + level.f_46441_.m_188503_(s * 2 + 1) - s;
        int z = anchor.m_123343_() + level.f_46441_.m_188503_(s * 2 + 1) - s;
        BlockPos candidate = new BlockPos(x, anchor.m_123342_(), z);
        BlockPos spot = SpawnZones.snapToAllowed(level, candidate, ZONE_SNAP_CHUNKS);
        // The snapped spot can lie in another chunk than the candidate, so loading is checked on
        // the spot itself. Returning here means no unit is created for unusable ground.
        if (spot == null || !LoadedTerrain.loaded(level, spot.m_123341_() >> 4, spot.m_123343_() >> 4)) {
            return null;
        }

        AbstractUnit unit = TankSpawner.createCrewUnit(level, faction, ownerId);
        int spawnX = spot.m_123341_();
        int spawnZ = spot.m_123343_();
        // Only x and z come from the spot. The height is read from the heightmap, so the anchor's
        // y never decides where the unit stands.
        int sy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawnX, spawnZ);
        // Adding 0.5 centres the unit in its block column.
        unit.m_6034_(spawnX + 0.5, sy, spawnZ + 0.5);
        unit.m_6518_(level, level.m_6436_(unit.m_20183_()), MobSpawnType.EVENT, null, null);
        level.m_7967_(unit);
        return unit;
    }
}
