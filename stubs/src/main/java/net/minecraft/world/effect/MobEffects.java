// Stand-in for Minecraft 1.20.1 net.minecraft.world.effect.MobEffects (not served by any registry).
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla effects, registered under minecraft: ids. */
public class MobEffects {
    /** DAMAGE_RESISTANCE */
    public static final MobEffect f_19606_ = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x99453A) { });
    /** SLOW_FALLING */
    public static final MobEffect f_19591_ = register("slow_falling", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFEFD1) { });

    private static MobEffect register(String id, MobEffect effect) {
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", id), effect);
        return effect;
    }
}
