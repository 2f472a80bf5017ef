// Stand-in for Minecraft 1.20.1 net.minecraft.tags.TagKey (not served by any registry).
package net.minecraft.tags;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A tag id within a registry. Tag contents (normally from data packs) are kept here: vanilla
 * constants bind their built-in tags with {@link #bind}; {@link #m_203879_} answers membership.
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> f_203867_, ResourceLocation f_203868_) {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new ConcurrentHashMap<>();

    /** create(registry, id) */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
        return new TagKey<>(registry, id);
    }

    /** isFor(registry) */
    public boolean m_207645_(ResourceKey<? extends Registry<?>> registry) {
        return f_203867_ == registry;
    }

    /** Adds values to this tag. */
    @SafeVarargs
    public final TagKey<T> bind(T... values) {
        Set<Object> set = MEMBERS.computeIfAbsent(this, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()));
        Collections.addAll(set, values);
        return this;
    }

    /** Whether the value is in this tag. */
    public boolean m_203879_(Object value) {
        Set<Object> set = MEMBERS.get(this);
        return set != null && set.contains(value);
    }

    /** The tags bound so far in a registry. */
    @SuppressWarnings("unchecked")
    public static <T> Stream<TagKey<T>> boundIn(ResourceKey<? extends Registry<T>> registry) {
        return MEMBERS.keySet().stream().filter(t -> t.f_203867_ == registry).map(t -> (TagKey<T>) t);
    }

    /** The values bound to this tag. */
    @SuppressWarnings("unchecked")
    public Set<T> values() {
        Set<Object> set = MEMBERS.get(this);
        return set == null ? Set.of() : (Set<T>) Collections.unmodifiableSet(set);
    }

    @Override
    public String toString() {
        return "TagKey[" + f_203867_.m_135782_() + " / " + f_203868_ + "]";
    }
}
