package com.ralreza.tacz_sewv.invasion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.block.TeamBaseBlockEntity;
import com.ralreza.tacz_sewv.invasion.force.ForceKind;
import com.ralreza.tacz_sewv.util.VehiclePoolCatalogSource;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.scores.PlayerTeam;

/** Invasion spawning helpers: finding team bases, picking vehicles and spots, tagging what spawned. */
public final class InvasionSpawn {
    private InvasionSpawn() {}

    /** The loaded team bases of the level's layout. */
    public static Collection<TeamBaseBlockEntity> findTeamBases(ServerLevel level) {
        List<TeamBaseBlockEntity> out = new ArrayList<>();
        for (BlockPos p : InvasionLayout.get(level).teamBases()) {
            if (level.m_46749_(p) && level.m_7702_(p) instanceof TeamBaseBlockEntity be) out.add(be);
        }
        return out;
    }

    /** The nearest player-owned base held by the player's team, or null. */
    @Nullable
    public static TeamBaseBlockEntity playerOwnedBaseFor(ServerLevel level, ServerPlayer player) {
        PlayerTeam team = player.m_5647_();
        if (team == null) return null;
        TeamBaseBlockEntity best = null;
        double bestSq = Double.MAX_VALUE;
        for (TeamBaseBlockEntity be : findTeamBases(level)) {
            if (!be.isPlayerOwned() || !team.m_5758_().equals(be.getAssignedTeam())) continue;
            double d = be.m_58899_().m_123331_(player.m_20183_());
            if (d < bestSq) {
                bestSq = d;
                best = be;
            }
        }
        return best;
    }

    /** The base's pool for {@code kind}, keeping only ids that name a known vehicle. */
    public static List<String> fittingPool(TeamBaseBlockEntity base, ForceKind kind) {
        if (!kind.isVehicle()) return List.of();
        List<String> out = new ArrayList<>();
        for (String id : base.getForce().pool(kind)) {
            if (VehiclePoolCatalogSource.isVehicleId(id)) out.add(id);
        }
        return out;
    }

    public static String pickRandom(List<String> pool, ServerLevel level) {
        return pool.get(level.f_46441_.m_188503_(pool.size()));
    }

    /** A surface spot within {@code radius} of {@code center}, fixed by {@code salt}. */
    public static BlockPos offsetInRadius(ServerLevel level, BlockPos center, int radius, int salt) {
        RandomSource random = RandomSource.m_216335_(center.m_121878_() * 31L + salt);
        double angle = random.m_188500_() * Math.PI * 2.0;
        // sqrt keeps the spots evenly spread over the disc.
        double dist = Math.sqrt(random.m_188500_()) * Math.max(0, radius);
        int x = center.m_123341_() + (int) Math.round(Math.cos(angle) * dist);
        int z = center.m_123343_() + (int) Math.round(Math.sin(angle) * dist);
        return new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    /** Yaw from the base toward the nearest base of one of its enemy teams; null when there is none. */
    @Nullable
    public static Float yawTowardFront(ServerLevel level, TeamBaseBlockEntity base) {
        BlockPos from = base.m_58899_();
        BlockPos to = null;
        double bestSq = Double.MAX_VALUE;
        for (TeamBaseBlockEntity other : findTeamBases(level)) {
            if (other == base || !base.getEnemyTeams().contains(other.getAssignedTeam())) continue;
            double d = other.m_58899_().m_123331_(from);
            if (d < bestSq) {
                bestSq = d;
                to = other.m_58899_();
            }
        }
        if (to == null) return null;
        // Minecraft yaw: 0 faces +Z (south), 90 faces -X (west).
        return (float) (Math.toDegrees(Math.atan2(to.m_123343_() - from.m_123343_(), to.m_123341_() - from.m_123341_())) - 90.0);
    }

    /** Stamps the hull and everyone aboard with the base's team, enemies, kind and AI flag. */
    public static void tagHullAndCrew(VehicleEntity hull, TeamBaseBlockEntity base, boolean ai, ForceKind kind) {
        tag(hull, base, ai, kind);
        for (Entity rider : hull.m_20197_()) tag(rider, base, ai, kind);
    }

    private static void tag(Entity e, TeamBaseBlockEntity base, boolean ai, ForceKind kind) {
        CompoundTag data = e.getPersistentData();
        data.m_128359_(InvasionTags.TEAM, base.getAssignedTeam());
        data.m_128379_(InvasionTags.SPAWN, true);
        data.m_128356_(InvasionTags.BASE, base.m_58899_().m_121878_());
        data.m_128379_(InvasionTags.AI, ai);
        data.m_128359_(InvasionTags.KIND, kind.key());
        if (base.getPmcOwnerKind() == PmcOwnerKind.TEAM) data.m_128359_(InvasionTags.PMC_OWNER_TEAM, base.getPmcOwnerValue());
        InvasionHostility.stampEnemies(e, List.copyOf(base.getEnemyTeams()));
    }

    /** The crew of {@code hull} start taking part in captures. */
    public static void beginCaptureOrdersOnCrew(VehicleEntity hull) {
        for (Entity rider : hull.m_20197_()) {
            if (rider.getPersistentData().m_128441_(InvasionTags.TEAM)) {
                rider.getPersistentData().m_128379_(InvasionTags.CAPTURES, true);
            }
        }
    }
}
