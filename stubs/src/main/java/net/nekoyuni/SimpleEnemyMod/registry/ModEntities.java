// Stand-in for the SEM mod's ModEntities (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.USunitEntity;
import net.nekoyuni.SimpleEnemyMod.procedural.events.DynamicEventManager;

/**
 * The unit entity types, put into the entity-type registry under the SEM namespace when this class
 * initialises (so {@code summon simpleenemymod:ru_unit} can make them), with their attributes.
 */
public final class ModEntities {

    public static final String MODID = "simpleenemymod";

    public static final RegistryObject<EntityType<PmcUnitEntity>> PMCUNIT =
            register("pmc_unit", EntityType.Builder.<PmcUnitEntity>m_20704_(PmcUnitEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<RUunitEntity>> RUUNIT =
            register("ru_unit", EntityType.Builder.<RUunitEntity>m_20704_(RUunitEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<USunitEntity>> USUNIT =
            register("us_unit", EntityType.Builder.<USunitEntity>m_20704_(USunitEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f));

    private ModEntities() {}

    static {
        // SEM's procedural events run on the server tick.
        MinecraftForge.EVENT_BUS.register(DynamicEventManager.class);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends AbstractUnit> RegistryObject<EntityType<T>> register(
            String name, EntityType.Builder<T> builder) {
        ResourceLocation id = new ResourceLocation(MODID, name);
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
            EntityType<T> type = builder.m_20712_(id.toString());
            ForgeRegistries.ENTITY_TYPES.register(id, type);
            DefaultAttributes.put((EntityType) type, AbstractUnit.createAttributes().m_22265_());
        }
        return RegistryObject.create(id, ForgeRegistries.ENTITY_TYPES);
    }
}
