package com.ralreza.tacz_sewv.heli;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.util.LoadedTerrain;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/** Terrain heights the flight models read: the top of the ground (leaves ignored) in a column. */
public final class WorldObstacleField {

    private WorldObstacleField() {}

    /** Ground height under the hull. */
    public static double groundUnder(VehicleEntity hull) {
        return groundAt(hull.m_9236_(), hull.m_20185_(), hull.m_20189_());
    }

    /** Ground height of the column at (x, z); NEGATIVE_INFINITY over a chunk that is not loaded. */
    public static double groundAt(Level level, double x, double z) {
        int bx = Mth.m_14107_(x), bz = Mth.m_14107_(z);
        if (!LoadedTerrain.loadedAt(level, bx, bz)) return Double.NEGATIVE_INFINITY;
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
    }
}
