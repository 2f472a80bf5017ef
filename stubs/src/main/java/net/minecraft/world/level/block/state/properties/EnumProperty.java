// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.properties.EnumProperty (not served by any registry).
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

/** A property over an enum's constants, named by their serialized names. */
public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz, Collection<T> values) {
        super(name, clazz);
        // Constants that share a serialized name are accepted here; Minecraft's constructor throws
        // for them.
        this.values = List.copyOf(values);
    }

    /** create(name, class) */
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> m_61587_(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, List.of(clazz.getEnumConstants()));
    }

    /** create(name, class, values) */
    @SafeVarargs
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> m_61598_(String name, Class<T> clazz, T... values) {
        return new EnumProperty<>(name, clazz, List.of(values));
    }

    @Override
    public Collection<T> m_6908_() { return values; }

    @Override
    public String m_6940_(T value) { return value.m_7912_(); }

    @Override
    public Optional<T> m_6215_(String name) {
        return values.stream().filter(v -> v.m_7912_().equals(name)).findFirst();
    }
}
