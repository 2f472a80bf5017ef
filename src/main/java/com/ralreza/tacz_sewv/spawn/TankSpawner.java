package com.ralreza.tacz_sewv.spawn;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;
import com.ralreza.tacz_sewv.util.LoadedTerrain;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;
import com.ralreza.tacz_sewv.zone.SpawnZones;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;

/**
 * Crewed vehicle spawner and the faction enum.
 */
public final class TankSpawner {

    /**
     * The three sides. {@code values()} order is a wire format (packets, editor tabs) and the key
     * order of every EnumMap over it, so constants are only ever appended.
     */
    public enum TankFaction { RU, US, PMC }

    /** Farthest ring, in blocks, the clear-site search tries around the requested spot. */
    private static final int SEARCH_RADIUS = 24;

    private TankSpawner() {
    }

    /** A dry, loaded, zone-allowed surface spot near {@code origin} where the box fits, or null. */
    @Nullable
    public static BlockPos findClearSpawn(ServerLevel level, BlockPos origin, Function<Vec3, AABB> boxAt) {
        return search(level, origin, boxAt, false, true);
    }

    /** A water-surface spot near {@code origin} where the box fits, or null. */
    @Nullable
    public static BlockPos findClearWaterSpawn(ServerLevel level, BlockPos origin, Function<Vec3, AABB> boxAt) {
        return search(level, origin, boxAt, true, true);
    }

    /** A new, not yet added unit of the faction; a PMC unit is given {@code owner}. */
    public static AbstractUnit createCrewUnit(ServerLevel level, TankFaction faction, @Nullable UUID owner) {
        AbstractUnit unit = switch (faction) {
            case RU -> ModEntities.RUUNIT.get().m_20615_(level);
            case US -> ModEntities.USUNIT.get().m_20615_(level);
            case PMC -> ModEntities.PMCUNIT.get().m_20615_(level);
        };
        if (unit instanceof PmcUnitEntity pmc) pmc.setOwner(owner);
        return unit;
    }

    /**
     * A ground hull near {@code pos} with a unit of the faction in every seat. {@code forcedId}
     * wins when set; otherwise a random id of {@code pool}, or of the world's ground pool when
     * {@code pool} is empty; an LV id spawns through LvCompat, its crew seated once the hull has
     * ticked. Null when nothing could be placed (the reason is in SpawnDeny).
     */
    @Nullable
    public static Entity spawnGroundWithCrewFromPoolAt(ServerLevel level, BlockPos pos, TankFaction faction,
            @Nullable UUID owner, @Nullable String forcedId, @Nullable List<String> pool) {
        if (pool == null || pool.isEmpty()) {
            pool = WorldVehiclePools.get(level).list(faction, WorldVehiclePools.Category.GROUND);
        }
        String id = forcedId != null && !forcedId.isEmpty() ? forcedId
                : pool.isEmpty() ? null : pool.get(level.f_46441_.m_188503_(pool.size()));
        if (LvCompat.isLvVehicleId(id)) {
            return LvCompat.spawnCrewed(level, pos, faction, owner, id, WorldVehiclePools.Category.GROUND);
        }
        VehicleEntity hull = placeHull(level, pos, id, null, true);
        if (hull == null) return null;
        for (int seat = 0; seat < hull.getMaxPassengers(); seat++) {
            if (!seatUnit(level, hull, faction, owner)) break;
        }
        // A hull nobody could board is pointless.
        if (hull.m_20197_().isEmpty()) {
            hull.m_146870_();
            SpawnDeny.set(SpawnDeny.Why.CREW);
            return null;
        }
        return hull;
    }

    /**
     * Hull {@code id} (or, when it cannot be built, another id of {@code pool}) near {@code pos}
     * with {@code player} in the driver seat and, with {@code npcCrew}, PMC units of the player in
     * the other seats. {@code yaw} faces the hull; null keeps a random heading.
     */
    @Nullable
    public static VehicleEntity spawnPlayerDrivenWithOptionalCrew(ServerLevel level, BlockPos pos, ServerPlayer player,
            String id, List<String> pool, boolean npcCrew, @Nullable Float yaw) {
        VehicleEntity hull = placeHull(level, pos, id, yaw, false);
        for (int i = 0; hull == null && i < pool.size(); i++) {
            if (!pool.get(i).equals(id)) hull = placeHull(level, pos, pool.get(i), yaw, false);
        }
        if (hull == null) return null;
        if (!player.m_7998_(hull, true)) {
            hull.m_146870_();
            SpawnDeny.set(SpawnDeny.Why.PLAYER_ONLY);
            return null;
        }
        if (npcCrew) {
            for (int seat = 1; seat < hull.getMaxPassengers(); seat++) {
                if (!seatUnit(level, hull, TankFaction.PMC, player.m_20148_())) break;
            }
        }
        return hull;
    }

    /** Builds {@code id} and adds it on a clear spot near {@code pos}; null (reason latched) otherwise. */
    @Nullable
    private static VehicleEntity placeHull(ServerLevel level, BlockPos pos, @Nullable String id,
            @Nullable Float yaw, boolean zone) {
        ResourceLocation rl = id == null ? null : ResourceLocation.m_135820_(id);
        if (rl == null || !ForgeRegistries.ENTITY_TYPES.containsKey(rl)) {
            if (id == null) SpawnDeny.set(SpawnDeny.Why.POOL);
            else SpawnDeny.set(SpawnDeny.Why.POOL, id);
            return null;
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(rl);
        Entity built = type == null ? null : type.m_20615_(level);
        if (!(built instanceof VehicleEntity hull)) {
            SpawnDeny.set(SpawnDeny.Why.NOT_VEHICLE, id);
            return null;
        }
        BlockPos at = search(level, pos, v -> type.m_20585_(v.f_82479_, v.f_82480_, v.f_82481_), false, zone);
        if (at == null) return null;
        hull.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        hull.m_146922_(yaw != null ? yaw : level.f_46441_.m_188501_() * 360f);
        level.m_7967_(hull);
        return hull;
    }

    /** Creates one crew unit at the hull and seats it; false (unit removed) when the seat refuses it. */
    private static boolean seatUnit(ServerLevel level, VehicleEntity hull, TankFaction faction, @Nullable UUID owner) {
        AbstractUnit crew = createCrewUnit(level, faction, owner);
        crew.m_6034_(hull.m_20185_(), hull.m_20186_(), hull.m_20189_());
        crew.m_6518_(level, level.m_6436_(hull.m_20183_()), MobSpawnType.EVENT, null, null);
        level.m_7967_(crew);
        if (crew.m_20329_(hull)) return true;
        crew.m_146870_();
        return false;
    }

    /**
     * Rings out from {@code origin} (every second block) for a loaded surface column whose top is
     * dry land, or water when {@code water}, where the box at the surface meets no block and no
     * other hull. Records
     * why in SpawnDeny when nothing fits.
     */
    @Nullable
    private static BlockPos search(ServerLevel level, BlockPos origin, Function<Vec3, AABB> boxAt,
            boolean water, boolean zone) {
        boolean blocked = false, wrongSurface = false;
        for (int r = 0; r <= SEARCH_RADIUS; r += 2) {
            for (int dx = -r; dx <= r; dx += 2) {
                for (int dz = -r; dz <= r; dz += 2) {
                    // Only the ring's edge; the inner squares were tried on earlier rings.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = origin.m_123341_() + dx, z = origin.m_123343_() + dz;
                    if (!LoadedTerrain.loadedAt(level, x, z)) continue;
                    int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    BlockPos at = new BlockPos(x, y, z);
                    if (zone && !SpawnZones.allows(level, at)) continue;
                    if (level.m_6425_(at.m_7495_()).m_205070_(FluidTags.f_13131_) != water) {
                        wrongSurface = true;
                        continue;
                    }
                    AABB box = boxAt.apply(new Vec3(x + 0.5, y, z + 0.5));
                    if (!level.m_45772_(box) || !level.m_45976_(VehicleEntity.class, box).isEmpty()) {
                        blocked = true;
                        continue;
                    }
                    return at;
                }
            }
        }
        SpawnDeny.placementMiss(level, origin, blocked, water && wrongSurface, zone);
        return null;
    }
}
