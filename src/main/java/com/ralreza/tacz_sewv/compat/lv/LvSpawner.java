package com.ralreza.tacz_sewv.compat.lv;

import com.ralreza.tacz_sewv.TaczSewv;
import com.ralreza.tacz_sewv.spawn.SpawnDeny;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.WarnOnce;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.joml.Vector3f;
import org.ywzj.vehicle.api.YwzjVehicleAPI;
import org.ywzj.vehicle.custom.vehicle.BaseVehicleData;
import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;
import org.ywzj.vehicle.vehicle.part.PartUnit;
import org.ywzj.vehicle.vehicle.part.WeaponUnit;
import org.ywzj.vehicle.vehicle.weapon.AbstractVehicleWeapon;

/**
 * Builds, positions and equips a Limitless Vehicles hull for a crewed spawn, fully fuelled and with full
 * magazines.
 *
 * <p>The crew is not mounted here: the hull is queued in {@link LvPendingCrews}, which later calls
 * {@link #mountCrew} to create and seat one unit per seat.
 *
 * <p>Everything that touches LV classes lives here so the dispatcher stays LV-free.
 */
final class LvSpawner {
    private LvSpawner() {}

    @Nullable
    static Entity spawnCrewed(ServerLevel level, BlockPos requestedPos, TankSpawner.TankFaction faction,
                              @Nullable UUID ownerId, String id, WorldVehiclePools.Category category) {
        // Wrong-pool misconfig (an id of the other hull class): skip, no fallback entity.
        if (LvHulls.categoryOf(id) != category) {
            WarnOnce.warn(TaczSewv.LOGGER, "sewv-lv-wrong-pool-" + id + "-" + category,
                    "[sewv] Limitless Vehicles id '" + id + "' is not a " + category.name().toLowerCase()
                            + " hull for crewed spawns; skipping it.");
            SpawnDeny.set(SpawnDeny.Why.POOL);
            return null;
        }

        var hull = build(level, requestedPos, id);
        // Every check guards a later use: the OBB gives the footprint and kindOf chooses the water
        // or land search. Any null denies with NOT_VEHICLE while the hull is still outside the
        // level.
        if (hull == null || hull.getMainCubeOBB() == null || LvHulls.kindOf(hull) == null) {
            SpawnDeny.set(SpawnDeny.Why.NOT_VEHICLE);
            return null;
        }
        var kind = LvHulls.kindOf(hull);

        // Footprint for the clear-site search: the OBB's larger horizontal extent in X/Z (not rotated with
        // yaw) and the hull's full height in Y.
        Vector3f ext = hull.getMainCubeOBB().obb().extents();
        // The extents are half-sizes. Extents 1.5, 1.0, 2.5 give half 2.5 and height 2.0, so the
        // search box is 5 wide, 2 tall and 5 deep.
        double half = Math.max(ext.x, ext.z);
        double height = ext.y * 2.0;
        Function<Vec3, AABB> boxAt = at -> new AABB(at.f_82479_ - half, at.f_82480_, at.f_82481_ - half,
                at.f_82479_ + half, at.f_82480_ + height, at.f_82481_ + half);

        // Position it before adding it to the world, so a skip leaves no entity. Vessels need a water spot,
        // every other hull a clear spot.
        var at = kind == LvHulls.Kind.VESSEL
                ? TankSpawner.findClearWaterSpawn(level, requestedPos, boxAt)
                : TankSpawner.findClearSpawn(level, requestedPos, boxAt);
        // The hull was never added to the level, so nothing has to be removed on this path.
        if (at == null) return null; // no clear spot — skip
        // The 0.5 offsets centre the hull on the block in X and Z. Y stays on the block's base.
        hull.m_6034_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D);
        level.m_7967_(hull);
        // Start a spawned hull fully fuelled.
        if (hull.energyInfo != null) hull.setEnergy(hull.energyInfo.energyCapacity);
        loadMagazines(hull);
        // The crew is mounted later, from the deferred queue.
        LvPendingCrews.enqueue(level, hull, faction, ownerId);
        return hull;
    }

    /**
     * Deferred crew mount, run from {@link LvPendingCrews}: creates one unit per seat and mounts it on the
     * hull. No-op when the entity is not a live vehicle.
     */
    static void mountCrew(ServerLevel level, Entity entity, TankSpawner.TankFaction faction, @Nullable UUID ownerId) {
        if (!(entity instanceof AbstractVehicle hull) || !hull.m_6084_()) return;
        // A null seat list counts as zero seats, so the loop never runs and the hull is removed
        // below.
        int seats = hull.seats == null ? 0 : hull.seats.size();
        int mounted = 0;
        for (int seat = 0; seat < seats; seat++) {
            AbstractUnit crew = TankSpawner.createCrewUnit(level, faction, ownerId);
            crew.m_6034_(hull.m_20185_(), hull.m_20186_(), hull.m_20189_());
            crew.m_6518_(level, level.m_6436_(hull.m_20183_()), MobSpawnType.EVENT, null, null);
            level.m_7967_(crew);
            // On a refused mount remove the orphan; if nothing mounted at all, drop the now-pointless hull.
            if (!crew.m_20329_(hull)) { crew.m_146870_(); break; }
            mounted++;
        }
        if (mounted == 0) hull.m_146870_();
    }

    /** Fill every weapon's magazine to its maximum capacity. */
    private static void loadMagazines(AbstractVehicle hull) {
        for (PartUnit<?> pu : hull.getPartUnits()) {
            if (pu instanceof WeaponUnit wu) {
                for (AbstractVehicleWeapon<?> w : wu.getIndexedWeapons()) w.setRemainAmmo(w.getMaxCapacity());
            }
        }
    }

    @Nullable
    private static AbstractVehicle build(ServerLevel level, BlockPos pos, String id) {
        BaseVehicleData data = resolve(id);
        if (data == null) return null;
        float yaw = level.f_46441_.m_188501_() * 360f;
        var hull = data.construct(level, Vec3.m_82539_(pos), 0f, yaw);
        // initData runs only on a hull that construct actually returned.
        if (hull != null) hull.initData();
        return hull;
    }

    @Nullable
    private static BaseVehicleData resolve(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        // A null location ends the lookup before the vehicle data manager is touched.
        if (rl == null) return null;
        // An id the manager doesn't know yields an empty Optional, which becomes null here.
        try { return YwzjVehicleAPI.getVehicleDataManager().getVehicleData(rl).orElse(null); }
        catch (Throwable t) { return null; } // lookup failed — treat as not a vehicle
    }
}
