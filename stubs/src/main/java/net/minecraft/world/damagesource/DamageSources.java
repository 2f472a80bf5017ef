// Stand-in for Minecraft 1.20.1 net.minecraft.world.damagesource.DamageSources (not served by any registry).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the common damage sources of a level. */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess access) {
        this.damageTypes = access.m_175515_(Registries.f_268580_);
    }

    /** source(key, direct, causing) */
    public DamageSource m_269079_(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(damageTypes.m_246971_(key), direct, causing);
    }

    /**
     * Makes a new source on every call; vanilla builds generic, fall, inFire and the like once in
     * its constructor and hands back those same instances.
     */
    private DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(damageTypes.m_246971_(key));
    }

    /** generic */
    public DamageSource m_269264_() { return source(DamageTypes.f_268515_); }

    /** fall */
    public DamageSource m_268989_() { return source(DamageTypes.f_268671_); }

    /** fellOutOfWorld */
    public DamageSource m_269341_() { return source(DamageTypes.f_268724_); }

    /** inFire */
    public DamageSource m_269387_() { return source(DamageTypes.f_268631_); }

    /** magic */
    public DamageSource m_269425_() { return source(DamageTypes.f_268530_); }

    /** mobAttack(mob) */
    public DamageSource m_269333_(LivingEntity mob) { return m_269079_(DamageTypes.f_268464_, mob, mob); }

    /** playerAttack(player) */
    public DamageSource m_269075_(Player player) { return m_269079_(DamageTypes.f_268566_, player, player); }

    /** explosion(direct, causing) */
    public DamageSource m_269093_(@Nullable Entity direct, @Nullable Entity causing) {
        return m_269079_(DamageTypes.f_268565_, direct, causing);
    }
}
