// Stand-in for the SBW mod's ModTags (not served by any registry).
package com.atsuishio.superbwarfare.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/** SBW tags. */
public final class ModTags {

    private ModTags() {}

    public static final class Blocks {
        /** Blocks vehicles drive through. */
        public static final TagKey<Block> VEHICLE_PASS_THROUGH =
                TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(ModEntities.MODID, "vehicle_pass_through"));

        private Blocks() {}
    }

    public static final class EntityTypes {
        /** Entities that lure guided missiles away (flares). */
        public static final TagKey<EntityType<?>> DECOY =
                TagKey.m_203882_(Registries.f_256939_, new ResourceLocation(ModEntities.MODID, "decoy"));

        private EntityTypes() {}
    }
}
