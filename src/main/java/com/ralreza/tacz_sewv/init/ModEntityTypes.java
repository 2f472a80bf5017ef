/*
 * Registers five unit entity types under the "tacz_sewv" namespace and supplies their attributes.
 * Each type is built the same way: in the MONSTER category, with the same size arguments, and
 * given its own full namespaced id. Because the class subscribes to the mod event bus,
 * onAttributes runs during setup, after the types exist. It gives every one of them the attribute
 * set of AbstractUnit.
 */
package com.ralreza.tacz_sewv.init;

import com.ralreza.tacz_sewv.entity.unit.PmcCommanderEntity;
import com.ralreza.tacz_sewv.entity.unit.RuCombatEngineerEntity;
import com.ralreza.tacz_sewv.entity.unit.RuMedicEntity;
import com.ralreza.tacz_sewv.entity.unit.UsCombatEngineerEntity;
import com.ralreza.tacz_sewv.entity.unit.UsEngineerEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** The support units and the PMC commander: soldier-sized monsters with the SEM unit attributes. */
@Mod.EventBusSubscriber(modid = "tacz_sewv", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEntityTypes {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "tacz_sewv");

    /**
     * The explicit type argument ties the builder to the field's entity class, so the supplier's
     * result matches the RegistryObject type; the same pattern repeats for each unit below.
     */
    public static final RegistryObject<EntityType<UsEngineerEntity>> US_ENGINEER = ENTITY_TYPES.register("us_engineer",
            () -> EntityType.Builder.<UsEngineerEntity>m_20704_(UsEngineerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f).m_20712_("tacz_sewv:us_engineer"));
    public static final RegistryObject<EntityType<UsCombatEngineerEntity>> US_COMBAT_ENGINEER = ENTITY_TYPES.register("us_combat_engineer",
            () -> EntityType.Builder.<UsCombatEngineerEntity>m_20704_(UsCombatEngineerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f).m_20712_("tacz_sewv:us_combat_engineer"));
    public static final RegistryObject<EntityType<RuCombatEngineerEntity>> RU_COMBAT_ENGINEER = ENTITY_TYPES.register("ru_combat_engineer",
            () -> EntityType.Builder.<RuCombatEngineerEntity>m_20704_(RuCombatEngineerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f).m_20712_("tacz_sewv:ru_combat_engineer"));
    public static final RegistryObject<EntityType<RuMedicEntity>> RU_MEDIC = ENTITY_TYPES.register("ru_medic",
            () -> EntityType.Builder.<RuMedicEntity>m_20704_(RuMedicEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f).m_20712_("tacz_sewv:ru_medic"));
    public static final RegistryObject<EntityType<PmcCommanderEntity>> PMC_COMMANDER = ENTITY_TYPES.register("pmc_commander",
            () -> EntityType.Builder.<PmcCommanderEntity>m_20704_(PmcCommanderEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.8f).m_20712_("tacz_sewv:pmc_commander"));

    private ModEntityTypes() {}

    /**
     * Every type registered above has a line here; a new unit type added without one would lack
     * its attribute set.
     */
    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // Each put makes its own createAttributes() call, so no builder is shared between types,
        // and every type ends up with identical base values.
        event.put(US_ENGINEER.get(), AbstractUnit.createAttributes().m_22265_());
        event.put(US_COMBAT_ENGINEER.get(), AbstractUnit.createAttributes().m_22265_());
        event.put(RU_COMBAT_ENGINEER.get(), AbstractUnit.createAttributes().m_22265_());
        event.put(RU_MEDIC.get(), AbstractUnit.createAttributes().m_22265_());
        event.put(PMC_COMMANDER.get(), AbstractUnit.createAttributes().m_22265_());
    }
}
