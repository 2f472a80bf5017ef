package com.ralreza.tacz_sewv.entity.ai.support;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Preferred pathways: a unit walks the legs of its pathway (packed block positions in its
 * persistent data) one after another while it has nothing better to do.
 */
public final class PathwaySupport {
    /** Persistent key of the pathway's legs (a long array of packed block positions). */
    static final String LEGS = "sewv:pathway";
    /** Persistent key of the index of the leg being walked. */
    static final String LEG = "sewv:pathway_leg";
    /** A leg is reached within this horizontal distance. */
    private static final double REACH = 2.0;

    private PathwaySupport() {}

    /** A pathway walk gives way to contact, to a player move or follow order, and ends once
     *  every leg is walked. */
    public static boolean shouldAbandonPassivePath(PmcUnitEntity pmc) {
        LivingEntity t = pmc.m_5448_();
        if (t != null && t.m_6084_()) return true;
        OrderType o = pmc.getOrder();
        if (o == OrderType.MOVE_TO_POSITION || o == OrderType.FOLLOW_COMMANDER) return true;
        return currentLeg(pmc) == null;
    }

    /** The leg to walk to now (moving on once the current one is reached), or null when none. */
    @Nullable
    public static BlockPos currentLeg(PmcUnitEntity pmc) {
        CompoundTag data = pmc.getPersistentData();
        long[] legs = data.m_128467_(LEGS);
        int i = data.m_128451_(LEG);
        while (i < legs.length) {
            BlockPos leg = BlockPos.m_122022_(legs[i]);
            double dx = leg.m_123341_() + 0.5 - pmc.m_20185_(), dz = leg.m_123343_() + 0.5 - pmc.m_20189_();
            if (dx * dx + dz * dz > REACH * REACH) break;
            data.m_128405_(LEG, ++i);
        }
        return i < legs.length ? BlockPos.m_122022_(legs[i]) : null;
    }
}
