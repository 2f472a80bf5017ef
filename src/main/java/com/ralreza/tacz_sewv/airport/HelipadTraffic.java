package com.ralreza.tacz_sewv.airport;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

/** Helipad occupancy. */
public final class HelipadTraffic {
    private HelipadTraffic() {}

    /** Whether a live vehicle stands on, or hovers just over, the 3×3 pad centred on {@code master}. */
    public static boolean isOccupied(ServerLevel level, BlockPos master) {
        AABB pad = new AABB(master.m_123341_() - 1, master.m_123342_(), master.m_123343_() - 1,
                master.m_123341_() + 2, master.m_123342_() + 4, master.m_123343_() + 2);
        return !level.m_6443_(VehicleEntity.class, pad, v -> v.m_6084_() && !v.isWreck()).isEmpty();
    }
}
