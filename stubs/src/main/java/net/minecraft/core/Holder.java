// Stand-in for Minecraft 1.20.1 net.minecraft.core.Holder (not served by any registry).
package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A reference to a registry value: the value, its key (when registered) and the tags it carries. */
public interface Holder<T> {
    /** value */
    T m_203334_();

    /** unwrapKey: the registry key, empty for a direct holder */
    Optional<ResourceKey<T>> m_203543_();

    /** tags */
    Stream<TagKey<T>> m_203616_();

    /** is(key) */
    default boolean m_203565_(ResourceKey<T> key) {
        return m_203543_().map(k -> k == key).orElse(false);
    }

    /** is(tag): bound to this holder, or holding a value bound on the TagKey */
    default boolean m_203656_(TagKey<T> tag) {
        return tag.m_203879_(m_203334_()) || m_203616_().anyMatch(tag::equals);
    }

    /** direct(value): a holder with no key and no tags */
    static <T> Holder<T> m_205709_(T value) {
        return new Direct<>(value);
    }

    /** A holder of an unregistered value. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public T m_203334_() { return value; }

        @Override
        public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }

        @Override
        public Stream<TagKey<T>> m_203616_() { return Stream.empty(); }
    }

    /** A holder of a registered value, with the tags bound to it. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private Set<TagKey<T>> tags = Set.of();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** key */
        public ResourceKey<T> m_205785_() { return key; }

        @Override
        public T m_203334_() { return value; }

        @Override
        public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }

        @Override
        public Stream<TagKey<T>> m_203616_() { return tags.stream(); }

        /** bindTags: replace the tags this value carries */
        public void bindTags(Collection<TagKey<T>> tags) { this.tags = Set.copyOf(tags); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
