// Stand-in for Minecraft 1.20.1 net.minecraft.world.damagesource.DamageTypes (not served by any registry).
package net.minecraft.world.damagesource;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;

/** Vanilla damage type keys, and the damage type registry a level's registry access holds. */
public interface DamageTypes {
    ResourceKey<DamageType> f_268515_ = key("generic");
    ResourceKey<DamageType> f_268671_ = key("fall");
    ResourceKey<DamageType> f_268724_ = key("fell_out_of_world");
    ResourceKey<DamageType> f_268464_ = key("mob_attack");
    ResourceKey<DamageType> f_268566_ = key("player_attack");
    ResourceKey<DamageType> f_268565_ = key("explosion");
    ResourceKey<DamageType> f_268631_ = key("in_fire");
    ResourceKey<DamageType> f_268530_ = key("magic");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }

    /**
     * A fresh damage type registry with the vanilla types. Damage types are data-pack entries, and
     * no data packs are loaded here, so a key not yet present (a mod's own type) is added on
     * first lookup with its path as message id.
     */
    static MappedRegistry<DamageType> registry() {
        MappedRegistry<DamageType> reg = new MappedRegistry<>(Registries.f_268580_) {
            @Override
            public Optional<Holder.Reference<DamageType>> m_203636_(ResourceKey<DamageType> k) {
                Optional<Holder.Reference<DamageType>> h = super.m_203636_(k);
                return h.isPresent() ? h : Optional.of(register(k, new DamageType(k.m_135782_().m_135815_(), 0.1f)));
            }
        };
        for (ResourceKey<DamageType> k : new ResourceKey[] {f_268515_, f_268671_, f_268724_, f_268464_, f_268566_, f_268565_, f_268631_, f_268530_}) {
            reg.register(k, new DamageType(k.m_135782_().m_135815_(), 0.1f));
        }
        DamageTypeTags.f_268738_.bind(reg.m_7745_(f_268724_.m_135782_()));
        DamageTypeTags.f_268490_.bind(reg.m_7745_(f_268724_.m_135782_()), reg.m_7745_(f_268530_.m_135782_()));
        DamageTypeTags.f_268415_.bind(reg.m_7745_(f_268631_.m_135782_()));
        DamageTypeTags.f_268687_.bind(reg.m_7745_(f_268565_.m_135782_()));
        return reg;
    }
}
