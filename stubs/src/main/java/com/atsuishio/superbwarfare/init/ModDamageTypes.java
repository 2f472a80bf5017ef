// Stand-in for the SBW mod's ModDamageTypes (not served by any registry).
package com.atsuishio.superbwarfare.init;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

/** SBW damage types and the sources made from them. */
public final class ModDamageTypes {

    public static final ResourceKey<DamageType> GUN_FIRE = key("gun_fire");
    public static final ResourceKey<DamageType> PROJECTILE_HIT = key("projectile_hit");
    public static final ResourceKey<DamageType> GRAPE_SHOT_HIT = key("grape_shot_hit");
    public static final ResourceKey<DamageType> CUSTOM_EXPLOSION = key("custom_explosion");

    private ModDamageTypes() {}

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(ModEntities.MODID, name));
    }

    private static DamageSource source(RegistryAccess access, ResourceKey<DamageType> key,
                                       @Nullable Entity direct, @Nullable Entity attacker) {
        return new DamageSource(access.m_175515_(Registries.f_268580_).m_246971_(key), direct, attacker);
    }

    public static DamageSource causeGunFireDamage(RegistryAccess access, @Nullable Entity direct, @Nullable Entity attacker) {
        return source(access, GUN_FIRE, direct, attacker);
    }

    public static DamageSource causeProjectileHitDamage(RegistryAccess access, @Nullable Entity direct, @Nullable Entity attacker) {
        return source(access, PROJECTILE_HIT, direct, attacker);
    }

    public static DamageSource causeGrapeShotHitDamage(RegistryAccess access, @Nullable Entity direct, @Nullable Entity attacker) {
        return source(access, GRAPE_SHOT_HIT, direct, attacker);
    }

    public static DamageSource causeCustomExplosionDamage(RegistryAccess access, @Nullable Entity direct, @Nullable Entity attacker) {
        return source(access, CUSTOM_EXPLOSION, direct, attacker);
    }
}
