// Stand-in for Minecraft 1.20.1 net.minecraft.core.Registry (not served by any registry).
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry of values by id, with tags. See MappedRegistry for a plain implementation. */
public interface Registry<T> extends Iterable<T> {
    /** key: this registry's own key */
    ResourceKey<? extends Registry<T>> m_123023_();

    /** get(id) */
    @Nullable
    T m_7745_(@Nullable ResourceLocation id);

    /** getKey(value) */
    @Nullable
    ResourceLocation m_7981_(T value);

    /** keySet */
    Set<ResourceLocation> m_6566_();

    /** getTagNames */
    Stream<TagKey<T>> m_203613_();

    /** getTag(tag): the tag's contents when the tag exists */
    Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag);

    /** getHolder(key) */
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    /** containsKey(id) */
    default boolean m_7804_(ResourceLocation id) {
        return m_6566_().contains(id);
    }

    /** getHolderOrThrow(key) */
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + m_123023_() + ": " + key));
    }
}
