// Stand-in for the Frontline Combat Pack mod's entity registrations (not served by any registry).
package frontline.combat.fcp.init;

import java.util.List;

import com.atsuishio.superbwarfare.data.gun.DefaultGunData;
import com.atsuishio.superbwarfare.data.vehicle.VehicleData;
import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType;
import com.atsuishio.superbwarfare.data.vehicle.subdata.SeatInfo;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import frontline.combat.fcp.entity.vehicle.CamoArtilleryBase;
import frontline.combat.fcp.entity.vehicle.CamoVehicleBase;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.ForgeRegistries;

/** The pack's vehicles, put into the entity-type registry under {@value #MODID} when this class initialises. */
public final class FcpEntities {
    public static final String MODID = "fcp";
    private static final ResourceLocation PROJECTILE = new ResourceLocation("superbwarfare", "projectile");

    public static final EntityType<CamoVehicleBase> CAMO_BMP = register("camo_bmp", CamoVehicleBase::new, 3.5f, 2.2f,
            new VehicleData().engine(EngineType.TRACK, JsonParser.parseString(
                    "{\"MaxSpeed\":0.45,\"Acceleration\":0.02,\"EnergyCostRate\":1}").getAsJsonObject())
                    .health(320).energy(24000).turret(1, -5, 30)
                    .seat(new SeatInfo(0.6, 1.0, 1.5, List.of()))
                    .seat(new SeatInfo(0.0, 2.0, 0.0, List.of("2a42")))
                    .seat(new SeatInfo(-0.6, 1.0, -1.0, List.of()))
                    .weapon("2a42", new DefaultGunData().damage(20).rpm(300).magazine(40).velocity(8).explosion(6, 1.5)
                            .shellType("AP").projectile(PROJECTILE)));
    public static final EntityType<CamoArtilleryBase> CAMO_D30 = register("camo_d30", CamoArtilleryBase::new, 2.5f, 2.0f,
            new VehicleData().engine(EngineType.FIXED, new JsonObject()).health(160).turret(0, -5, 70)
                    .seat(new SeatInfo(0.0, 0.0, -2.0, List.of("d30_shell")))
                    .weapon("d30_shell", new DefaultGunData().damage(160).rpm(8).magazine(1).velocity(6).explosion(110, 7)
                            .shellType("HE").projectile(PROJECTILE)));

    private FcpEntities() {}

    private static <T extends VehicleEntity> EntityType<T> register(String name, EntityType.EntityFactory<T> factory,
            float width, float height, VehicleData data) {
        ResourceLocation id = new ResourceLocation(MODID, name);
        EntityType<T> type = EntityType.Builder.m_20704_(factory, MobCategory.MISC).m_20699_(width, height).m_20712_(id.toString());
        VehicleEntity.registerData(type, data);
        ForgeRegistries.ENTITY_TYPES.register(id, type);
        return type;
    }
}
