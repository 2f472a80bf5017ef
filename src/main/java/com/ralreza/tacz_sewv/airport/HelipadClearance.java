package com.ralreza.tacz_sewv.airport;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** The air a helipad needs kept free: its 3×3 pad plus one block of margin, {@value #HEIGHT} blocks up. */
public final class HelipadClearance {
    /** Clear height above the pad, in blocks. */
    public static final int HEIGHT = 16;

    /** Result of a survey; NONE = not surveyed. Sent as its ordinal. */
    public enum Status { NONE, CLEAR, OBSTRUCTED }

    private HelipadClearance() {}

    /** The clearance volume of the pad whose master (centre) is {@code pad}, from the pad's layer up. */
    public static AABB volume(BlockPos pad) {
        return new AABB(pad.m_123341_() - 2, pad.m_123342_(), pad.m_123343_() - 2,
                pad.m_123341_() + 3, pad.m_123342_() + 1 + HEIGHT, pad.m_123343_() + 3);
    }

    /** The first solid block above the pad inside its volume, or null when the air is clear. */
    @Nullable
    public static BlockPos firstObstruction(Level level, BlockPos pad) {
        for (int y = pad.m_123342_() + 1; y <= pad.m_123342_() + HEIGHT; y++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos p = new BlockPos(pad.m_123341_() + dx, y, pad.m_123343_() + dz);
                    if (level.m_8055_(p).m_280555_()) return p;
                }
            }
        }
        return null;
    }
}
