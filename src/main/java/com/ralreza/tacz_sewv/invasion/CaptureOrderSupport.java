package com.ralreza.tacz_sewv.invasion;

import javax.annotation.Nullable;

import com.ralreza.tacz_sewv.block.TeamBaseBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** Capture orders for invasion infantry: go to the nearest team base their team does not hold. */
public final class CaptureOrderSupport {
    /** The chosen objective (packed position), kept until the next repick. */
    private static final String OBJECTIVE = "sewv:invasion_objective";
    /** Radius used when the objective holds no team base. */
    private static final int DEFAULT_RADIUS = 8;

    private CaptureOrderSupport() {}

    /** An invasion unit on foot that takes part in captures. */
    public static boolean isInvasionInfantry(AbstractUnit unit) {
        CompoundTag data = unit.getPersistentData();
        return unit.m_6084_() && unit.m_20202_() == null && data.m_128471_(InvasionTags.CAPTURES)
                && !data.m_128461_(InvasionTags.TEAM).isEmpty();
    }

    /**
     * The unit's objective. The stored one is kept unless {@code repick}, or its base is gone or
     * now held by the unit's team; null when no base is left to take.
     */
    @Nullable
    public static BlockPos infantryDestination(AbstractUnit unit, boolean repick) {
        if (!(unit.m_9236_() instanceof ServerLevel level)) return null;
        CompoundTag data = unit.getPersistentData();
        String team = data.m_128461_(InvasionTags.TEAM);
        if (!repick && data.m_128441_(OBJECTIVE)) {
            BlockPos kept = BlockPos.m_122022_(data.m_128454_(OBJECTIVE));
            if (level.m_7702_(kept) instanceof TeamBaseBlockEntity be && !team.equals(be.getAssignedTeam())) return kept;
        }
        BlockPos best = null;
        double bestSq = Double.MAX_VALUE;
        for (TeamBaseBlockEntity be : InvasionSpawn.findTeamBases(level)) {
            if (team.equals(be.getAssignedTeam())) continue;
            double d = be.m_58899_().m_123331_(unit.m_20183_());
            if (d < bestSq) {
                bestSq = d;
                best = be.m_58899_();
            }
        }
        if (best == null) data.m_128473_(OBJECTIVE);
        else data.m_128356_(OBJECTIVE, best.m_121878_());
        return best;
    }

    /** The capture radius of the base at {@code pos}. */
    public static int zoneRadius(Level level, BlockPos pos) {
        return level.m_7702_(pos) instanceof TeamBaseBlockEntity be ? be.getRadiusInBlocks() : DEFAULT_RADIUS;
    }
}
