// Stand-in for the SBW mod's ModMobEffects (not served by any registry).
package com.atsuishio.superbwarfare.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** SBW effects, put into the effect registry when this class initialises. */
public final class ModMobEffects {

    /** While it lasts, air strikes and blasts of the holder's side spare the holder. */
    public static final RegistryObject<MobEffect> STRIKE_PROTECTION = register("strike_protection",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x6FA8DC) {});

    private ModMobEffects() {}

    private static RegistryObject<MobEffect> register(String name, MobEffect effect) {
        ResourceLocation id = new ResourceLocation(ModEntities.MODID, name);
        if (!ForgeRegistries.MOB_EFFECTS.containsKey(id)) ForgeRegistries.MOB_EFFECTS.register(id, effect);
        return RegistryObject.create(id, ForgeRegistries.MOB_EFFECTS);
    }
}
