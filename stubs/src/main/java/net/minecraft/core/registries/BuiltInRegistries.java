// Stand-in for Minecraft 1.20.1 net.minecraft.core.registries.BuiltInRegistries (not served by any registry).
package net.minecraft.core.registries;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

/** The static registries, as views over the Forge registry stores. */
public final class BuiltInRegistries {
    /** ENTITY_TYPE */
    public static final Registry<EntityType<?>> f_256780_ = new View<>(Registries.f_256939_, ForgeRegistries.ENTITY_TYPES);
    /** BLOCK */
    public static final Registry<Block> f_256975_ = new View<>(Registries.f_256747_, ForgeRegistries.BLOCKS);
    /** ITEM */
    public static final Registry<Item> f_257033_ = new View<>(Registries.f_256913_, ForgeRegistries.ITEMS);
    /** SOUND_EVENT */
    public static final Registry<SoundEvent> f_256894_ = new View<>(Registries.f_256840_, ForgeRegistries.SOUND_EVENTS);

    private BuiltInRegistries() { }

    /** A registry read through a Forge store; tags are those bound on TagKey. */
    private static final class View<T> implements Registry<T> {
        private final ResourceKey<? extends Registry<T>> key;
        private final IForgeRegistry<T> store;

        View(ResourceKey<? extends Registry<T>> key, IForgeRegistry<T> store) {
            this.key = key;
            this.store = store;
        }

        @Override
        public ResourceKey<? extends Registry<T>> m_123023_() { return key; }

        @Override
        @Nullable
        public T m_7745_(@Nullable ResourceLocation id) {
            // Unknown or null ids give null here; in the game BLOCK and ITEM default to air and
            // ENTITY_TYPE to pig.
            return id == null || !store.containsKey(id) ? null : store.getValue(id);
        }

        @Override
        @Nullable
        public ResourceLocation m_7981_(T value) { return store.getKey(value); }

        @Override
        public Set<ResourceLocation> m_6566_() { return store.getKeys(); }

        @Override
        public Stream<TagKey<T>> m_203613_() { return TagKey.boundIn(key); }

        @Override
        public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
            if (TagKey.boundIn(key).noneMatch(tag::equals)) return Optional.empty();
            List<Holder<T>> holders = tag.values().stream().<Holder<T>>map(this::holder).toList();
            return Optional.of(new HolderSet.Named<>(tag, holders));
        }

        @Override
        public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
            T v = m_7745_(k.m_135782_());
            return v == null ? Optional.empty() : Optional.of(holder(v));
        }

        private Holder.Reference<T> holder(T value) {
            ResourceLocation id = store.getKey(value);
            // A fresh Holder.Reference is built on each call, so two holders for one value are
            // different objects and m_203333_ misses them; the game keeps one holder per entry.
            Holder.Reference<T> h = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
            h.bindTags(TagKey.boundIn(key).filter(t -> t.m_203879_(value)).toList());
            return h;
        }

        @Override
        public Iterator<T> iterator() { return store.getValues().iterator(); }
    }
}
