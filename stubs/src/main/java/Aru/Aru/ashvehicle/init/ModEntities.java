// Stand-in for the Ash vehicles pack's entity registrations (not served by any registry).
package Aru.Aru.ashvehicle.init;

import java.util.List;

import Aru.Aru.ashvehicle.entity.vehicle.SapsanEntity;

import com.atsuishio.superbwarfare.data.vehicle.VehicleData;
import com.atsuishio.superbwarfare.data.vehicle.subdata.EngineType;
import com.atsuishio.superbwarfare.data.vehicle.subdata.SeatInfo;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.ForgeRegistries;

/** The pack's hulls, put into the entity-type registry under {@value #MODID}, each bound to its SBW data. */
public final class ModEntities {
    public static final String MODID = "ashvehicle";

    public static final EntityType<SapsanEntity> SAPSAN =
            EntityType.Builder.<SapsanEntity>m_20704_(SapsanEntity::new, MobCategory.MISC).m_20699_(3.0f, 3.0f)
                    .m_20712_(MODID + ":sapsan");

    static {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(MODID, "sapsan"), SAPSAN);
        VehicleEntity.registerData(SAPSAN, new VehicleData()
                .engine(EngineType.WHEEL, JsonParser.parseString("{\"MaxSpeed\":0.4,\"Acceleration\":0.02,\"EnergyCostRate\":1}").getAsJsonObject())
                .health(250).energy(20000)
                .seat(new SeatInfo(0.6, 1.2, 2.0, List.of())));
    }

    private ModEntities() {}
}
