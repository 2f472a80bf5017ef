package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * The march objective of a hull, carried in its persistent data rather than as an entity
 * reference.
 */
public final class MarchObjective {
    private static final String TAG_POS = "tacz_sewv_march_objective";

    private MarchObjective() {}

    /** Point the hull's march at {@code pos}; overwrites any previous objective. */
    public static void set(VehicleEntity hull, BlockPos pos) {
        // The position is stored packed into one long. of must unpack it the same way.
        hull.getPersistentData().m_128356_(TAG_POS, pos.m_121878_());
    }

    /** Drop the hull's march objective. */
    public static void clear(VehicleEntity hull) {
        hull.getPersistentData().m_128473_(TAG_POS);
    }

    /** The hull's current objective, or null when there is none. A missing hull or tag is
     *  "no goal", never a zero position. */
    @Nullable
    public static BlockPos of(@Nullable VehicleEntity hull) {
        if (hull == null) return null;
        CompoundTag tag = hull.getPersistentData();
        // The presence check keeps an absent tag from decoding as a zero position.
        return tag.m_128441_(TAG_POS)
                ? BlockPos.m_122022_(tag.m_128454_(TAG_POS)) : null;
    }
}
