// Stand-in for the SBW mod's ModEntities (not served by any registry).
package com.atsuishio.superbwarfare.init;

import java.util.List;

import com.atsuishio.superbwarfare.data.gun.AmmoConsumer;
import com.atsuishio.superbwarfare.data.gun.DefaultGunData;
import com.atsuishio.superbwarfare.data.vehicle.VehicleData;
import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType;
import com.atsuishio.superbwarfare.data.vehicle.subdata.SeatInfo;
import com.atsuishio.superbwarfare.entity.projectile.Blu43Entity;
import com.atsuishio.superbwarfare.entity.projectile.ClaymoreEntity;
import com.atsuishio.superbwarfare.entity.projectile.EDDEntity;
import com.atsuishio.superbwarfare.entity.projectile.FlareDecoyEntity;
import com.atsuishio.superbwarfare.entity.projectile.HandGrenadeEntity;
import com.atsuishio.superbwarfare.entity.projectile.MissileProjectile;
import com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity;
import com.atsuishio.superbwarfare.entity.projectile.Tm62Entity;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.entity.vehicle.LaserTowerEntity;
import com.atsuishio.superbwarfare.entity.vehicle.MortarEntity;
import com.atsuishio.superbwarfare.entity.vehicle.StandardVehicleEntity;
import com.atsuishio.superbwarfare.entity.vehicle.Type63Entity;
import com.atsuishio.superbwarfare.entity.vehicle.base.ArtilleryEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * SBW entity types, put into the entity-type registry under the SBW namespace when this class
 * initialises, each vehicle type bound to its data.
 */
public final class ModEntities {

    public static final String MODID = "superbwarfare";

    private static final List<String> NONE = List.of();

    // ---- projectiles and mines ----
    public static final RegistryObject<EntityType<ProjectileEntity>> PROJECTILE =
            register("projectile", ProjectileEntity::new, 0.25f, 0.25f);
    public static final RegistryObject<EntityType<MissileProjectile>> MISSILE =
            register("missile", MissileProjectile::new, 0.5f, 0.5f);
    public static final RegistryObject<EntityType<Tm62Entity>> TM_62 = register("tm_62", Tm62Entity::new, 0.75f, 0.2f);
    public static final RegistryObject<EntityType<Blu43Entity>> BLU_43 = register("blu_43", Blu43Entity::new, 0.5f, 0.2f);
    public static final RegistryObject<EntityType<ClaymoreEntity>> CLAYMORE = register("claymore", ClaymoreEntity::new, 0.5f, 0.5f);
    public static final RegistryObject<EntityType<EDDEntity>> EDD = register("edd", EDDEntity::new, 0.5f, 0.5f);
    public static final RegistryObject<EntityType<HandGrenadeEntity>> HAND_GRENADE =
            register("hand_grenade", HandGrenadeEntity::new, 0.25f, 0.25f);
    public static final RegistryObject<EntityType<FlareDecoyEntity>> FLARE_DECOY =
            register("flare_decoy", FlareDecoyEntity::new, 0.5f, 0.5f);

    // ---- defense towers ----
    public static final RegistryObject<EntityType<LaserTowerEntity>> LASER_TOWER =
            register("laser_tower", LaserTowerEntity::new, 0.8f, 2.0f);

    // ---- vehicles ----
    public static final RegistryObject<EntityType<StandardVehicleEntity>> BMP_2 = vehicle("bmp_2", StandardVehicleEntity::new,
            3.5f, 2.2f, new VehicleData().engine(EngineType.TRACK, json("{\"MaxSpeed\":0.45,\"Acceleration\":0.02,\"EnergyCostRate\":1}"))
                    .health(300).energy(24000).turret(1, -5, 30)
                    .seat(new SeatInfo(0.6, 1.0, 1.5, NONE))
                    .seat(new SeatInfo(0.0, 2.0, 0.0, List.of("2a42", "pkt", "atgm")))
                    .seat(new SeatInfo(-0.6, 1.0, -1.0, NONE)).seat(new SeatInfo(0.6, 1.0, -1.0, NONE))
                    .seat(new SeatInfo(-0.6, 1.0, -2.0, NONE)).seat(new SeatInfo(0.6, 1.0, -2.0, NONE))
                    .weapon("2a42", new DefaultGunData().damage(20).rpm(300).magazine(40).velocity(8).explosion(6, 1.5)
                            .shellType("AP").projectile(new ResourceLocation(MODID, "projectile"))
                            .ammo(new AmmoConsumer(MODID + ":small_shell", null)))
                    .weapon("pkt", new DefaultGunData().damage(6).rpm(600).magazine(250).velocity(10).spread(1.5)
                            .projectile(new ResourceLocation(MODID, "projectile")))
                    .weapon("atgm", new DefaultGunData().damage(200).rpm(10).magazine(1).velocity(3).explosion(60, 4)
                            .shellType("HEAT").projectile(new ResourceLocation(MODID, "missile")))
                    .damageMultiplier("gun_fire", 0.2f).damageMultiplier("mob_attack", 0.1f));
    public static final RegistryObject<EntityType<StandardVehicleEntity>> LAV_150 = vehicle("lav_150", StandardVehicleEntity::new,
            2.8f, 2.0f, new VehicleData().engine(EngineType.WHEEL, json("{\"MaxSpeed\":0.6,\"Acceleration\":0.025,\"EnergyCostRate\":1}"))
                    .health(200).energy(20000).turret(1, -10, 40)
                    .seat(new SeatInfo(0.5, 1.0, 1.2, NONE))
                    .seat(new SeatInfo(0.0, 1.8, 0.0, List.of("m2hb")))
                    .seat(new SeatInfo(-0.5, 1.0, -1.0, NONE)).seat(new SeatInfo(0.5, 1.0, -1.0, NONE))
                    .weapon("m2hb", new DefaultGunData().damage(9).rpm(500).magazine(100).velocity(10).spread(1.0)
                            .projectile(new ResourceLocation(MODID, "projectile")))
                    .damageMultiplier("gun_fire", 0.4f).damageMultiplier("mob_attack", 0.3f));
    public static final RegistryObject<EntityType<StandardVehicleEntity>> SPEEDBOAT = vehicle("speedboat", StandardVehicleEntity::new,
            3.0f, 1.5f, new VehicleData().engine(EngineType.SHIP, json("{\"MaxSpeed\":0.7,\"Acceleration\":0.03,\"EnergyCostRate\":1}"))
                    .health(120).energy(12000).turret(1, -10, 40)
                    .seat(new SeatInfo(0.0, 0.8, 0.5, NONE))
                    .seat(new SeatInfo(0.0, 1.2, 1.2, List.of("m2hb")))
                    .seat(new SeatInfo(0.0, 0.8, -0.8, NONE))
                    .weapon("m2hb", new DefaultGunData().damage(9).rpm(500).magazine(100).velocity(10).spread(1.0)
                            .projectile(new ResourceLocation(MODID, "projectile"))));
    public static final RegistryObject<EntityType<StandardVehicleEntity>> AH_6 = vehicle("ah_6", StandardVehicleEntity::new,
            2.8f, 2.5f, new VehicleData().engine(EngineType.HELICOPTER, json("{\"EnergyCostRate\":2}"))
                    .health(150).energy(30000)
                    .seat(new SeatInfo(0.4, 0.8, 0.6, List.of("m134", "rockets")))
                    .seat(new SeatInfo(-0.4, 0.8, 0.6, NONE))
                    .seat(new SeatInfo(1.0, 0.6, -0.2, NONE)).seat(new SeatInfo(-1.0, 0.6, -0.2, NONE))
                    .weapon("m134", new DefaultGunData().damage(5).rpm(1200).magazine(500).velocity(10).spread(2)
                            .projectile(new ResourceLocation(MODID, "projectile")))
                    .weapon("rockets", new DefaultGunData().damage(40).rpm(120).magazine(14).velocity(4).explosion(30, 3)
                            .shellType("HE").projectile(new ResourceLocation(MODID, "projectile"))));
    public static final RegistryObject<EntityType<StandardVehicleEntity>> A_10A = vehicle("a_10a", StandardVehicleEntity::new,
            5.0f, 3.0f, new VehicleData().engine(EngineType.AIRCRAFT, json(
                    "{\"HasGear\":true,\"GearRotateAngle\":90,\"TakeoffSpeed\":0.8,\"MaxSpeed\":1.6,\"Acceleration\":0.01,\"EnergyCostRate\":3}"))
                    .health(400).energy(60000)
                    .seat(new SeatInfo(0.0, 1.5, 2.0, List.of("gau8", "bombs")))
                    .weapon("gau8", new DefaultGunData().damage(30).rpm(1200).magazine(300).velocity(12).spread(1.5)
                            .explosion(8, 1.5).projectile(new ResourceLocation(MODID, "projectile")))
                    .weapon("bombs", new DefaultGunData().damage(300).rpm(60).magazine(4).velocity(0.5).explosion(150, 8)
                            .shellType("HE").projectile(new ResourceLocation(MODID, "projectile"))));
    public static final RegistryObject<EntityType<DroneEntity>> DRONE = vehicle("drone", DroneEntity::new,
            0.6f, 0.3f, new VehicleData().engine(EngineType.EMPTY, new JsonObject()).gravity(0.0f).health(10).energy(6000));
    public static final RegistryObject<EntityType<MortarEntity>> MORTAR = vehicle("mortar", MortarEntity::new,
            0.8f, 1.2f, new VehicleData().engine(EngineType.FIXED, new JsonObject()).health(60).turret(0, 20, 85)
                    .seat(new SeatInfo(0.0, 0.0, -0.8, List.of("mortar_shell")))
                    .weapon("mortar_shell", new DefaultGunData().damage(60).rpm(30).magazine(1).velocity(3).explosion(50, 5)
                            .shellType("HE").projectile(new ResourceLocation(MODID, "projectile"))));
    public static final RegistryObject<EntityType<Type63Entity>> TYPE_63 = vehicle("type_63", Type63Entity::new,
            1.6f, 1.2f, new VehicleData().engine(EngineType.FIXED, new JsonObject()).health(80).turret(0, 0, 60)
                    .seat(new SeatInfo(0.0, 0.0, -1.2, List.of("type63_rocket")))
                    .weapon("type63_rocket", new DefaultGunData().damage(60).rpm(120).magazine(12).velocity(4)
                            .explosion(40, 4).shellType("HE").projectile(new ResourceLocation(MODID, "projectile"))));
    public static final RegistryObject<EntityType<StandardVehicleEntity>> TOW = vehicle("tow", StandardVehicleEntity::new,
            1.2f, 1.4f, new VehicleData().engine(EngineType.FIXED, new JsonObject()).health(60).turret(0, -10, 20)
                    .seat(new SeatInfo(0.0, 0.0, -0.8, List.of("tow_missile")))
                    .weapon("tow_missile", new DefaultGunData().damage(300).rpm(10).magazine(1).velocity(3).explosion(60, 3)
                            .shellType("HEAT").projectile(new ResourceLocation(MODID, "missile")).reloadByHand()));
    public static final RegistryObject<EntityType<ArtilleryEntity>> MLE_1934 = vehicle("mle_1934", ArtilleryEntity::new,
            2.5f, 2.0f, new VehicleData().engine(EngineType.FIXED, new JsonObject()).health(150).turret(0, -5, 45)
                    .seat(new SeatInfo(0.0, 0.0, -2.0, List.of("he_shell")))
                    .weapon("he_shell", new DefaultGunData().damage(150).rpm(12).magazine(1).velocity(6).explosion(100, 7)
                            .shellType("HE").projectile(new ResourceLocation(MODID, "projectile"))));

    private ModEntities() {}

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private static <T extends Entity> RegistryObject<EntityType<T>> register(String name, EntityType.EntityFactory<T> factory,
                                                                           float width, float height) {
        ResourceLocation id = new ResourceLocation(MODID, name);
        // This stub puts each entity type straight into the Forge entity-type registry while the
        // class initialises, and skips an id that is already present; SBW itself queues its entity
        // types on a DeferredRegister, which adds them to the registry during Forge's register
        // event.
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
            ForgeRegistries.ENTITY_TYPES.register(id,
                    EntityType.Builder.m_20704_(factory, MobCategory.MISC).m_20699_(width, height).m_20712_(id.toString()));
        }
        return RegistryObject.create(id, ForgeRegistries.ENTITY_TYPES);
    }

    private static <T extends VehicleEntity> RegistryObject<EntityType<T>> vehicle(String name, EntityType.EntityFactory<T> factory,
                                                                                 float width, float height, VehicleData data) {
        RegistryObject<EntityType<T>> ro = register(name, factory, width, height);
        VehicleEntity.registerData(ro.get(), data);
        return ro;
    }

    static {
        // The items, sounds and effects the entities use are registered with them.
        ModItems.MEDICAL_KIT.getId();
        ModSounds.TURRET_TURN.getId();
        ModMobEffects.STRIKE_PROTECTION.getId();
        // SBW's decoy tag (data/superbwarfare/tags/entity_types/decoy.json): its flares.
        ModTags.EntityTypes.DECOY.bind(FLARE_DECOY.get());
    }
}
