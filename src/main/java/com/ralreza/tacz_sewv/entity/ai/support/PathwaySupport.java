package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.bridge.IPathwayInfantry;
import com.ralreza.tacz_sewv.util.LoadedTerrain;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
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
    /** Longest leg a map-ordered pathway is cut into, in blocks. */
    private static final double LEG_SPAN = 16.0;

    private PathwaySupport() {}

    /** Gives the unit the pathway {@code legs}, walked from the first. */
    public static void assign(PmcUnitEntity pmc, List<BlockPos> legs) {
        long[] packed = new long[legs.size()];
        for (int i = 0; i < packed.length; i++) packed[i] = legs.get(i).m_121878_();
        CompoundTag data = pmc.getPersistentData();
        data.m_128388_(LEGS, packed);
        data.m_128405_(LEG, 0);
        ((IPathwayInfantry) pmc).sewv$setPathway(true);
    }

    /** Legs from where the unit stands through each of {@code places} in turn, along straight lines,
     *  at most {@link #LEG_SPAN} blocks apart (on the ground where it is loaded), ending at the last. */
    public static List<BlockPos> legsThrough(PmcUnitEntity pmc, List<BlockPos> places) {
        Level level = pmc.m_9236_();
        double x0 = pmc.m_20185_(), z0 = pmc.m_20189_();
        List<BlockPos> legs = new ArrayList<>();
        for (BlockPos dest : places) {
            double dx = dest.m_123341_() + 0.5 - x0, dz = dest.m_123343_() + 0.5 - z0;
            int n = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dz * dz) / LEG_SPAN));
            for (int i = 1; i < n; i++) {
                int x = (int) Math.floor(x0 + dx * i / n), z = (int) Math.floor(z0 + dz * i / n);
                int y = LoadedTerrain.loadedAt(level, x, z)
                        ? level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) : dest.m_123342_();
                legs.add(new BlockPos(x, y, z));
            }
            legs.add(dest);
            x0 = dest.m_123341_() + 0.5;
            z0 = dest.m_123343_() + 0.5;
        }
        return legs;
    }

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
