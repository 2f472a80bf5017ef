package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.MortarEntity;
import com.atsuishio.superbwarfare.entity.vehicle.Type63Entity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.item.misc.MortarDeployerItem;
import com.ralreza.tacz_sewv.entity.ai.formation.GroundSnap;
import com.ralreza.tacz_sewv.util.LoadedTerrain;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;
import com.ralreza.tacz_sewv.zone.SpawnZones;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Placement rules for deploying carried kits: which stacks are kits the
 * world's pools allow, where one can stand, and how it gets manned.
 */
public final class EquipmentDeploy {
    /** Distance ahead of the unit where the search is centred. */
    private static final double AHEAD = 2.0;
    /**
     * Rings 0 to SEARCH around the centre column, so at most a 9 by 9 square (81 columns) is
     * tried.
     */
    private static final int SEARCH = 4;

    /** A deployable kit found in a carried stack. */
    public record Kit(int slot, EntityType<?> type, @Nullable CompoundTag entityNbt) {}

    private EquipmentDeploy() {}

    /** The first deployable kit carried from slot 6 onward. */
    @Nullable
    public static Kit find(ServerLevel level, IItemHandlerModifiable inv) {
        // The pools are read once here and shared by every slot checked below.
        WorldVehiclePools pools = WorldVehiclePools.get(level);
        var tow = pools.list(com.ralreza.tacz_sewv.spawn.TankSpawner.TankFaction.PMC,
                com.ralreza.tacz_sewv.util.WorldVehiclePools.Category.TOW);
        var mortar = pools.list(com.ralreza.tacz_sewv.spawn.TankSpawner.TankFaction.PMC,
                com.ralreza.tacz_sewv.util.WorldVehiclePools.Category.MORTAR);
        // Slots below 6 are never scanned; an inventory with 6 or fewer slots yields null.
        for (int s = RoleKit.FIRST_POCKET; s < inv.getSlots(); s++) {
            Kit kit = resolve(inv.getStackInSlot(s), s, tow, mortar);
            if (kit != null) return kit;
        }
        return null;
    }

    /**
     * Only the mortar deployer or a block item whose block-entity data names its entity type can
     * become a kit, and in both cases the type must be pooled.
     */
    @Nullable
    public static Kit resolve(ItemStack stack, int slot,
                              java.util.List<String> tow, java.util.List<String> mortar) {
        if (stack.m_41619_()) return null;
        // The mortar deployer maps straight to the mortar entity type.
        if (stack.m_41720_() instanceof MortarDeployerItem) {
            EntityType<?> mortarType = ModEntities.MORTAR.get();
            // The deployer is also held to the pool lists, so an unpooled mortar stays carried.
            return pooled(mortarType, tow, mortar) ? new Kit(slot, mortarType, null) : null;
        }
        if (!(stack.m_41720_() instanceof BlockItem)) return null;
        CompoundTag be = BlockItem.m_186336_(stack);
        // Tag type 8 is the NBT string type, so a missing or non-string entry is rejected.
        if (be == null || !be.m_128425_("EntityType", 8)) return null;
        EntityType<?> type = EntityType.m_20632_(be.m_128461_("EntityType")).orElse(null);
        // An unlisted vehicle stays carried.
        if (type == null || !pooled(type, tow, mortar)) return null;
        // The saved entity data is optional; without it the type is built fresh in place.
        CompoundTag data = be.m_128425_("Entity", 10) ? be.m_128469_("Entity") : null;
        return new Kit(slot, type, data);
    }

    /** Only types listed in the world's tow or mortar pool may be deployed. */
    private static boolean pooled(EntityType<?> type,
                                  java.util.List<String> tow, java.util.List<String> mortar) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // A type missing from the registry can never match a pool entry.
        if (id == null) return false;
        String key = id.toString();
        // Entries are compared as full "namespace:path" strings, and one list is enough.
        return tow.contains(key) || mortar.contains(key);
    }

    /** The stand: the first spot in an expanding ring that fits the piece and
     * is loaded, free, and on the ground near the unit's own height. */
    @Nullable
    public static Vec3 spot(ServerLevel level, PmcUnitEntity unit, EntityType<?> type, float yaw) {
        // This is the forward direction for a yaw in degrees; the search centre sits AHEAD blocks
        // along it.
        double fx = -Mth.m_14031_(yaw * (float) (Math.PI / 180.0));
        double fz = Mth.m_14089_(yaw * (float) (Math.PI / 180.0));
        double cx = unit.m_20185_() + fx * AHEAD;
        double cz = unit.m_20189_() + fz * AHEAD;
        for (int ring = 0; ring <= SEARCH; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Only the border of each square is tried, so nearer rings go first: 1, then
                    // 8, 16, 24 and 32 columns.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    Vec3 at = fits(level, unit, type, Mth.m_14107_(cx) + dx, Mth.m_14107_(cz) + dz);
                    if (at != null) return at;
                }
            }
        }
        return null;
    }

    @Nullable
    private static Vec3 fits(ServerLevel level, PmcUnitEntity unit, EntityType<?> type, int x, int z) {
        // Spawn zones that forbid the chunk forbid the stand too.
        if (!SpawnZones.allowsChunk(level, x >> 4, z >> 4)) return null;
        // Ground is found relative to the unit's own height, and the int cast drops the fraction.
        int y = (int) GroundSnap.groundY(level, x + 0.5, z + 0.5, unit.m_20186_());
        BlockPos feet = new BlockPos(x, y, z);
        // Columns outside loaded terrain or more than 3 blocks above or below the unit are
        // rejected before their blocks are read.
        if (!LoadedTerrain.loadedAt(level, feet) || Math.abs(y - unit.m_20186_()) > 3.0) return null;
        // The crew must be able to stand there as well.
        if (!BailOutSupport.isStandable(level, feet)) return null;
        // The block at the feet and the one beneath it must both pass the same state check.
        if (!level.m_8055_(feet).m_60819_().m_76178_() || !level.m_8055_(feet.m_7495_()).m_60819_().m_76178_()) return null;

        Vec3 at = Vec3.m_82539_(feet);
        AABB box = type.m_20585_(at.f_82479_, at.f_82480_, at.f_82481_);
        if (!level.m_45772_(box)) return null;
        // Every corner of the footprint must be within a block of the stand height.
        double hx = box.m_82362_() * 0.5;
        double hz = box.m_82385_() * 0.5;
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                // Ground is probed from the stand height so every corner is measured against the
                // same reference.
                double gy = GroundSnap.groundY(level, at.f_82479_ + sx * hx, at.f_82481_ + sz * hz, at.f_82480_);
                if (Math.abs(gy - at.f_82480_) > 1.0) return null;
            }
        }
        // No other vehicle may overlap the footprint.
        if (!level.m_45976_(com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity.class,
                box.m_82400_(0.5)).isEmpty()) return null;
        return at;
    }

    /** Spawns the kit's entity at the spot facing {@code yaw}: a fresh mortar
     * for the bare deployer, otherwise the type built from the kit's saved
     * data under a new UUID. */
    @Nullable
    public static Entity place(ServerLevel level, Kit kit, Vec3 at, float yaw) {
        Entity e;
        // Only the bare deployer builds a mortar through its own constructor; a mortar kit with
        // saved data is loaded like any other type.
        if (kit.type() == ModEntities.MORTAR.get() && kit.entityNbt() == null) {
            e = new MortarEntity(level, yaw);
        } else {
            e = kit.type().m_20615_(level);
            // Null when the type cannot create an instance here.
            if (e == null) return null;
            if (kit.entityNbt() != null) {
                // The data is copied so the kit's own tag is left untouched.
                CompoundTag data = kit.entityNbt().m_6426_();
                // The saved id and position are dropped before loading, and a random id is set
                // after it, so repeated deploys from the same data never share an id.
                data.m_128473_("UUID");
                data.m_128473_("Pos");
                e.m_20258_(data);
                e.m_20084_(UUID.randomUUID());
            }
        }
        // These are applied after the saved data, so the chosen spot and yaw win over anything
        // stored.
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        e.m_146922_(yaw);
        e.m_20256_(Vec3.f_82478_);
        // Null when the level does not accept the entity.
        return level.m_7967_(e) ? e : null;
    }

    /** Puts the unit on the placed piece; false when it cannot be manned. */
    public static boolean man(PmcUnitEntity unit, Entity placed) {
        // These pieces get their own claim and are checked before the generic hull case.
        if (placed instanceof MortarEntity mortar) {
            MortarSupport.claim(unit, mortar);
            return true;
        }
        if (placed instanceof Type63Entity launcher) {
            Type63Support.claim(unit, launcher);
            return true;
        }
        // Vehicles that refuse NPC riders are left empty.
        if (placed instanceof com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity hull
                && !com.ralreza.tacz_sewv.compat.NpcVehicleOverrides.refusesNpcRiders(hull)) {
            BoardOrders.issueCleared(unit, hull.m_19879_(), false);
            return true;
        }
        // Anything else is left unmanned, and the caller gets false.
        return false;
    }
}
