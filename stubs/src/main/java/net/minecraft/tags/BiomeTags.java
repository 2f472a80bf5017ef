// Stand-in for Minecraft 1.20.1 net.minecraft.tags.BiomeTags (not served by any registry).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/** Vanilla biome tags. */
public final class BiomeTags {
    /** IS_OCEAN */
    public static final TagKey<Biome> f_207603_ = create("is_ocean");
    /** IS_RIVER */
    public static final TagKey<Biome> f_207605_ = create("is_river");
    /** IS_FOREST */
    public static final TagKey<Biome> f_207606_ = create("is_forest");
    /** IS_JUNGLE */
    public static final TagKey<Biome> f_207610_ = create("is_jungle");

    private BiomeTags() { }

    private static TagKey<Biome> create(String name) {
        return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", name));
    }
}
