package com.ralreza.tacz_sewv.entity.ai.support;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Entrenchment: an entrenched unit keeps to the spot it dug in at and walks back when
 * pushed off it. {@link #clear} gives the spot up.
 */
public final class EntrenchSupport {
    /** Persistent key of the dug-in spot (a packed block position). */
    static final String SPOT = "sewv:entrench_spot";
    /** Farther than this from the spot, in blocks, the unit walks back. */
    private static final double DRIFT = 1.5;

    private EntrenchSupport() {}

    public static void tick(AbstractUnit unit) {
        CompoundTag data = unit.getPersistentData();
        if (unit.m_20159_()) return;
        if (!data.m_128441_(SPOT)) {
            // The first tick digs in where the unit stands.
            data.m_128356_(SPOT, unit.m_20183_().m_121878_());
        }
        BlockPos spot = BlockPos.m_122022_(data.m_128454_(SPOT));
        double dx = spot.m_123341_() + 0.5 - unit.m_20185_(), dz = spot.m_123343_() + 0.5 - unit.m_20189_();
        if (dx * dx + dz * dz > DRIFT * DRIFT) {
            if (unit.m_21573_().m_26571_()) {
                unit.m_21573_().m_26519_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 1.0);
            }
            return;
        }
        // On the spot: stand fast (fighting goals keep aiming and firing).
        if (!unit.m_21573_().m_26571_()) unit.m_21573_().m_26573_();
    }

    /** Moves the dug-in spot to {@code spot}: the unit walks there and holds it. */
    public static void digAt(AbstractUnit unit, BlockPos spot) {
        unit.getPersistentData().m_128356_(SPOT, spot.m_121878_());
    }

    public static void clear(AbstractUnit unit) {
        unit.getPersistentData().m_128473_(SPOT);
    }
}
