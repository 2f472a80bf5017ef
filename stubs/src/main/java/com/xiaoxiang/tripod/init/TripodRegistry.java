// Stand-in for the tripod invasion mod's registrations (not served by any registry).
package com.xiaoxiang.tripod.init;

import com.xiaoxiang.tripod.entity.TripodEntity;
import com.xiaoxiang.tripod.shield.TripodShieldBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;

/** The tripod entity, its shield block (with its item) and its heat-ray damage type, under {@value #MODID}. */
public final class TripodRegistry {
    public static final String MODID = "xx_tripod_invasion";

    public static final ResourceKey<DamageType> HEAT_RAY =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(MODID, "heat_ray"));

    public static final EntityType<TripodEntity> TRIPOD =
            EntityType.Builder.<TripodEntity>m_20704_(TripodEntity::new, MobCategory.MONSTER).m_20699_(6.0f, 20.0f)
                    .m_20712_(MODID + ":tripod");

    public static final TripodShieldBlock TRIPOD_SHIELD = new TripodShieldBlock(BlockBehaviour.Properties.m_284310_());

    static {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(MODID, "tripod"), TRIPOD);
        DefaultAttributes.put(TRIPOD, Mob.m_21552_().m_22268_(Attributes.f_22276_, 600.0).m_22268_(Attributes.f_22284_, 10.0).m_22265_());
        ForgeRegistries.BLOCKS.register(new ResourceLocation(MODID, "tripod_shield"), TRIPOD_SHIELD);
        ForgeRegistries.ITEMS.register(new ResourceLocation(MODID, "tripod_shield"), new BlockItem(TRIPOD_SHIELD, new Item.Properties()));
    }

    private TripodRegistry() {}
}
