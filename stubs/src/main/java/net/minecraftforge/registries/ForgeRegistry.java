// Stand-in for Forge 1.20.1 net.minecraftforge.registries.ForgeRegistry (not served by any registry).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** The store behind one registry; vanilla constants and DeferredRegisters put their entries here. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    /** Every registry, in the order the host posts RegisterEvent for them. */
    public static final List<ForgeRegistry<?>> ALL = new ArrayList<>();

    private final ResourceLocation name;
    @Nullable
    private final ResourceLocation defaultKey;
    /**
     * Keeps no numeric ids, while Forge's registry also gives each entry an int id.
     */
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    ForgeRegistry(String name, @Nullable String defaultKey) {
        this.name = new ResourceLocation(name);
        this.defaultKey = defaultKey == null ? null : new ResourceLocation(defaultKey);
        ALL.add(this);
    }

    @Override
    public ResourceLocation getRegistryName() {
        return name;
    }

    @Override
    public void register(ResourceLocation key, V value) {
        if (value == null) throw new IllegalArgumentException("Can't register null object to " + name + " as " + key);
        V old = byId.get(key);
        if (old != null && old != value) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        byId.put(key, value);
        byValue.put(value, key);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return byId.containsKey(key);
    }

    @Override
    public V getValue(ResourceLocation key) {
        V v = byId.get(key);
        return v == null && defaultKey != null ? byId.get(defaultKey) : v;
    }

    @Override
    public ResourceLocation getKey(V value) {
        ResourceLocation k = byValue.get(value);
        return k == null ? defaultKey : k;
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(byId.values());
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
