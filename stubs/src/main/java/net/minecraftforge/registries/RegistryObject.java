// Stand-in for Forge 1.20.1 net.minecraftforge.registries.RegistryObject (not served by any registry).
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A handle on a registry entry by id; present once the entry has been registered. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final IForgeRegistry<? super T> registry;

    private RegistryObject(ResourceLocation name, IForgeRegistry<? super T> registry) {
        this.name = name;
        this.registry = registry;
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        return new RegistryObject<>(name, registry);
    }

    public ResourceLocation getId() {
        return name;
    }

    public boolean isPresent() {
        return registry.containsKey(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Looks the value up on each call, where Forge's handle caches it once the entry is
        // registered.
        T value = isPresent() ? (T) registry.getValue(name) : null;
        Objects.requireNonNull(value, () -> "Registry Object not present: " + name);
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RegistryObject<?> other && other.name.equals(name) && other.registry == registry;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
