// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.biome.Biomes (not served by any registry).
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Vanilla biome keys, and the plains holder the flat world uses. */
public final class Biomes {
    /** PLAINS, FROZEN_OCEAN, DEEP_FROZEN_OCEAN */
    public static final ResourceKey<Biome> f_48202_ = key("plains");
    public static final ResourceKey<Biome> f_48211_ = key("frozen_ocean");
    public static final ResourceKey<Biome> f_48172_ = key("deep_frozen_ocean");

    /** The plains biome holder (no tags). */
    public static final Holder.Reference<Biome> PLAINS_HOLDER = new Holder.Reference<>(f_48202_, new Biome("plains"));

    private Biomes() { }

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", name));
    }
}
