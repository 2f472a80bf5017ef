// Stand-in for Minecraft 1.20.1 net.minecraft.core.MappedRegistry (not served by any registry).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A plain in-memory registry: values in registration order, holders, and tags (set by bindTags or bound on TagKey). */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** register(key, value): the value's holder */
    public Holder.Reference<T> register(ResourceKey<T> k, T value) {
        Holder.Reference<T> h = new Holder.Reference<>(k, value);
        // A repeated id silently replaces the earlier holder here, and the earlier value stays in
        // byValue; the game's MappedRegistry throws an IllegalStateException for a duplicate key.
        byId.put(k.m_135782_(), h);
        byValue.put(value, h);
        return h;
    }

    /** bindTags: set every tag's contents (replacing earlier ones) and each holder's tags */
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        tags.clear();
        tags.putAll(newTags);
        Map<Holder<T>, List<TagKey<T>>> per = new IdentityHashMap<>();
        newTags.forEach((t, hs) -> hs.forEach(h -> per.computeIfAbsent(h, x -> new ArrayList<>()).add(t)));
        for (Holder.Reference<T> h : byId.values()) h.bindTags(per.getOrDefault(h, List.of()));
    }

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() { return key; }

    @Override
    @Nullable
    public T m_7745_(@Nullable ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byId.get(id);
        return h == null ? null : h.m_203334_();
    }

    @Override
    @Nullable
    public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.m_205785_().m_135782_();
    }

    @Override
    public Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public Stream<TagKey<T>> m_203613_() {
        return Stream.concat(tags.keySet().stream(), TagKey.boundIn(key)).distinct();
    }

    @Override
    public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
        List<Holder<T>> hs = tags.get(tag);
        if (hs == null && TagKey.boundIn(key).anyMatch(tag::equals)) {
            hs = new ArrayList<>();
            for (T v : tag.values()) if (byValue.containsKey(v)) hs.add(byValue.get(v));
        }
        return hs == null ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, hs));
    }

    @Override
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        return Optional.ofNullable(byId.get(k.m_135782_()));
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::m_203334_).collect(Collectors.toList()).iterator();
    }
}
