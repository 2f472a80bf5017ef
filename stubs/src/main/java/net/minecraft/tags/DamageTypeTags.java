// Stand-in for Minecraft 1.20.1 net.minecraft.tags.DamageTypeTags (not served by any registry).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Vanilla damage type tags. */
public final class DamageTypeTags {
    /** IS_FIRE */
    public static final TagKey<DamageType> f_268415_ = create("is_fire");
    /** IS_EXPLOSION */
    public static final TagKey<DamageType> f_268687_ = create("is_explosion");
    /** BYPASSES_ARMOR */
    public static final TagKey<DamageType> f_268490_ = create("bypasses_armor");
    /** BYPASSES_INVULNERABILITY */
    public static final TagKey<DamageType> f_268738_ = create("bypasses_invulnerability");

    private DamageTypeTags() { }

    private static TagKey<DamageType> create(String name) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }
}
