// Stand-in for the ywzj vehicle mod's vehicle data manager (not served by any registry).
package org.ywzj.vehicle.custom;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.ywzj.vehicle.custom.part.data.WeaponUnitData;
import org.ywzj.vehicle.custom.part.data.WeaponUnitData.FiringMode;
import org.ywzj.vehicle.custom.vehicle.BaseVehicleData;
import org.ywzj.vehicle.custom.vehicle.FixedWingVehicleData;
import org.ywzj.vehicle.custom.vehicle.RotaryWingVehicleData;
import org.ywzj.vehicle.custom.vehicle.TrackedVehicleData;
import org.ywzj.vehicle.custom.vehicle.VesselVehicleData;
import org.ywzj.vehicle.custom.vehicle.WheeledVehicleData;
import org.ywzj.vehicle.custom.weapon.data.VehicleCannonWeaponData;
import org.ywzj.vehicle.custom.weapon.data.VehicleMissileWeaponData;
import org.ywzj.vehicle.custom.weapon.data.VehicleWeaponData;

/**
 * The vehicle catalogue: every vehicle model by id. Building it puts the models' entity types and
 * the ammunition items into the registries under the {@value #MODID} namespace.
 */
@SuppressWarnings("rawtypes")
public final class VehicleDataManager {
    public static final String MODID = "ywzj_vehicle";

    private static final Item SHELL = item("cannon_shell");
    private static final Item BULLETS = item("machine_gun_ammo");
    private static final Item MISSILE = item("missile");
    private static final Item ROCKET = item("rocket");
    private static final Item GRENADE = item("grenade");
    private static final Item BOMB = item("aerial_bomb");
    private static final Item FLARE = item("flare");

    public static final VehicleDataManager INSTANCE = new VehicleDataManager();

    private final Map<ResourceLocation, BaseVehicleData> data = new LinkedHashMap<>();
    private final Map<EntityType<?>, BaseVehicleData<?>> byType = new LinkedHashMap<>();

    private VehicleDataManager() {
        add(new WheeledVehicleData(id("btr80"), "BTR-80", 220, 4000, 2.9f, 2.4f, 7.5f, 0.55f, 4f).wades()
                .seat(new Vec3(0.6, 0.8, 2.0), null)
                .seat(new Vec3(0, 2.0, 0.5), unit(new Vec3(0, 2.0, 0.5), 1, 8f, FiringMode.RIPPLE,
                        cannon(14.5f, 24, 12f, 50, 2, 0, BULLETS), cannon(7.62f, 8, 12f, 250, 1, 0, BULLETS)))
                .seat(new Vec3(-0.6, 0.8, -1.0), null)
                .seat(new Vec3(0.6, 0.8, -1.0), null));
        add(new TrackedVehicleData(id("t90"), "T-90", 600, 6000, 3.8f, 2.3f, 9.5f, 0.4f, 3f)
                .seat(new Vec3(0, 0.8, 2.5), null)
                .seat(new Vec3(-0.5, 1.6, 0), unit(new Vec3(0, 2.0, 0), 1, 4f, FiringMode.RIPPLE,
                        cannon(125f, 90, 16f, 1, 1, 3f, SHELL),
                        missile(VehicleMissileWeaponData.Guidance.HOMING, 140, 6f, 1, 4f, MISSILE)))
                .seat(new Vec3(0.5, 2.2, 0), unit(new Vec3(0.5, 2.6, 0), 1, 10f, FiringMode.RIPPLE,
                        cannon(12.7f, 12, 12f, 100, 2, 0, BULLETS))));
        add(new VesselVehicleData(id("patrol_boat"), "Patrol Boat", 180, 5000, 2.6f, 1.8f, 9f, 0.7f, 3.5f)
                .seat(new Vec3(0, 0.8, 1.0), null)
                .seat(new Vec3(0, 1.4, 3.0), unit(new Vec3(0, 1.8, 3.0), 1, 10f, FiringMode.RIPPLE,
                        cannon(12.7f, 12, 12f, 100, 2, 0, BULLETS),
                        plain(VehicleWeaponData.Type.GRENADE, 20, 4f, 32, 4, 2f, GRENADE)))
                .seat(new Vec3(0, 0.8, -2.0), null));
        add(new RotaryWingVehicleData(id("mi24"), "Mi-24", 400, 8000, 3.0f, 3.5f, 17f, 0.9f, 5f)
                .seat(new Vec3(0, 1.0, 1.0), unit(new Vec3(0, 0.8, 2.0), 2, 6f, FiringMode.SALVO,
                        plain(VehicleWeaponData.Type.ROCKET, 40, 8f, 32, 3, 3f, ROCKET),
                        missile(VehicleMissileWeaponData.Guidance.HOMING, 120, 6f, 4, 3f, MISSILE)))
                .seat(new Vec3(0, 0.8, 4.0), unit(new Vec3(0, 0.4, 5.5), 1, 10f, FiringMode.RIPPLE,
                        cannon(12.7f, 12, 12f, 200, 1, 0, BULLETS)))
                .seat(new Vec3(-0.6, 0.6, -1.0), null)
                .seat(new Vec3(0.6, 0.6, -1.0), null));
        add(new RotaryWingVehicleData(id("scout_drone"), "Scout Drone", 30, 1000, 0.8f, 0.4f, 0.8f, 0.8f, 8f).uav()
                .seat(Vec3.f_82478_, null));
        add(new FixedWingVehicleData(id("su25"), "Su-25", 350, 9000, 14.4f, 4.8f, 15.5f, 2.0f, 2.5f)
                .seat(new Vec3(0, 1.5, 4.0), unit(new Vec3(0, 0.6, 6.0), 1, 20f, FiringMode.RIPPLE,
                        cannon(30f, 30, 16f, 250, 1, 1f, SHELL),
                        plain(VehicleWeaponData.Type.AERIAL_BOMB, 200, 1f, 4, 10, 6f, BOMB),
                        plain(VehicleWeaponData.Type.DECOY_FLARE, 0, 1f, 32, 5, 0, FLARE))));
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation(MODID, path);
    }

    private static Item item(String path) {
        Item item = new Item(new Item.Properties());
        ForgeRegistries.ITEMS.register(id(path), item);
        return item;
    }

    private static WeaponUnitData unit(Vec3 pivot, int barrels, float slew, FiringMode mode, VehicleWeaponData... weapons) {
        return new WeaponUnitData(pivot, barrels, slew, mode, List.of(weapons));
    }

    private static VehicleWeaponData cannon(float caliber, float damage, float velocity, int capacity, int interval,
            float explosion, Item ammo) {
        return new VehicleCannonWeaponData(false).caliber(caliber).damage(damage).velocity(velocity).capacity(capacity)
                .interval(interval).explosion(explosion).reload(new VehicleWeaponData.Reload(Ingredient.m_43929_(ammo), 60));
    }

    private static VehicleWeaponData missile(VehicleMissileWeaponData.Guidance guidance, float damage, float velocity,
            int capacity, float explosion, Item ammo) {
        return new VehicleMissileWeaponData(guidance).damage(damage).velocity(velocity).capacity(capacity)
                .interval(20).explosion(explosion).reload(new VehicleWeaponData.Reload(Ingredient.m_43929_(ammo), 100));
    }

    private static VehicleWeaponData plain(VehicleWeaponData.Type type, float damage, float velocity, int capacity,
            int interval, float explosion, Item ammo) {
        return new VehicleWeaponData(type).damage(damage).velocity(velocity).capacity(capacity).interval(interval)
                .explosion(explosion).reload(new VehicleWeaponData.Reload(Ingredient.m_43929_(ammo), 80));
    }

    private void add(BaseVehicleData<?> model) {
        data.put(model.getId(), model);
        byType.put(model.getType(), model);
        ForgeRegistries.ENTITY_TYPES.register(model.getId(), model.getType());
    }

    /** Every model by id. */
    public Map<ResourceLocation, BaseVehicleData> getVehicleData() {
        return Collections.unmodifiableMap(data);
    }

    /** The model behind an id, if any. */
    public Optional<BaseVehicleData<?>> getVehicleData(ResourceLocation id) {
        return Optional.ofNullable((BaseVehicleData<?>) data.get(id));
    }

    /** The model an entity type was made from. */
    public BaseVehicleData<?> byType(EntityType<?> type) {
        BaseVehicleData<?> model = byType.get(type);
        if (model == null) throw new IllegalArgumentException("not a vehicle type: " + type);
        return model;
    }
}
