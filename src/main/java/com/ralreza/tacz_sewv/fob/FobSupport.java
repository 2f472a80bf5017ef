package com.ralreza.tacz_sewv.fob;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * FOB stamps on entities (the bench position of the FOB a PMC or hull belongs to, in its persistent
 * data) and small FOB queries.
 */
public final class FobSupport {
    /** Bench position (packed long) of the entity's FOB. */
    public static final String STAMP = "sewv:fob";
    /** Set while a resident still has to path back to its FOB. */
    public static final String ROUTE_PENDING = "sewv:fob_route_pending";

    private FobSupport() {}

    public static boolean isStamped(Entity e) {
        return e.getPersistentData().m_128441_(STAMP);
    }

    @Nullable
    public static BlockPos stampPos(Entity e) {
        CompoundTag data = e.getPersistentData();
        return data.m_128441_(STAMP) ? BlockPos.m_122022_(data.m_128454_(STAMP)) : null;
    }

    public static void clearStamp(Entity e) {
        e.getPersistentData().m_128473_(STAMP);
    }

    public static void clearRoutePending(Entity e) {
        e.getPersistentData().m_128473_(ROUTE_PENDING);
    }

    /** A PMC on FOB duty (its FOB's command is on) takes no other orders. */
    public static boolean blocksOrders(PmcUnitEntity pmc) {
        BlockPos cmd = stampPos(pmc);
        if (cmd == null || !(pmc.m_9236_() instanceof ServerLevel level)) return false;
        FobInstance fob = FobManager.get(level).getFob(cmd);
        return fob != null && fob.fobCommandActive;
    }

    /**
     * A live unit of {@code owner} to judge friend and foe from while the owner is offline: a living
     * resident of the owner's FOB first, else any PMC the owner owns in the level.
     */
    @Nullable
    public static AbstractUnit ownerPerspective(ServerLevel level, UUID owner) {
        FobInstance fob = FobManager.get(level).getFobForOwner(owner);
        if (fob != null) {
            for (UUID id : fob.assignedLiving) {
                if (level.m_8791_(id) instanceof PmcUnitEntity pmc && pmc.m_6084_()) return pmc;
            }
        }
        for (Entity e : level.m_8583_()) {
            if (e instanceof PmcUnitEntity pmc && pmc.m_6084_() && owner.equals(pmc.getOwnerUUID())) return pmc;
        }
        return null;
    }

    /** A surface spot inside the FOB ground, from {@code seed}; null when that column is not loaded. */
    @Nullable
    public static BlockPos randomPatrolPos(FobInstance fob, ServerLevel level, long seed) {
        RandomSource random = RandomSource.m_216335_(seed);
        int r = FobInstance.RADIUS;
        int x = fob.pos.m_123341_() + random.m_188503_(2 * r + 1) - r;
        int z = fob.pos.m_123343_() + random.m_188503_(2 * r + 1) - r;
        BlockPos column = new BlockPos(x, fob.pos.m_123342_(), z);
        if (!level.m_46749_(column)) return null;
        return level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
    }
}
