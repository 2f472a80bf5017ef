// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.StateDefinition (not served by any registry).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.level.block.state.properties.Property;

/** Every state of an owner: one per combination of its properties' values. */
public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final O owner;
    private final Map<String, Property<?>> propertiesByName;
    private final List<S> states;
    private final Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();

    StateDefinition(O owner, Map<String, Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        // Properties keep the order they were added in, while Minecraft sorts them by name, which
        // changes the order of states and which one comes first.
        this.propertiesByName = properties;
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.m_6908_()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        List<S> all = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> c : combos) {
            Map<Property<?>, Comparable<?>> frozen = java.util.Collections.unmodifiableMap(c);
            S s = factory.create(owner, frozen);
            s.definition = this;
            byValues.put(frozen, s);
            all.add(s);
        }
        this.states = List.copyOf(all);
    }

    S with(Map<Property<?>, Comparable<?>> values, Property<?> p, Comparable<?> v) {
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, v);
        return byValues.get(m);
    }

    /** any: the first state */
    public S m_61090_() { return states.get(0); }

    /** getPossibleStates */
    public List<S> m_61056_() { return states; }

    /** getOwner */
    public O m_61091_() { return owner; }

    /** getProperties */
    public Collection<Property<?>> m_61092_() { return propertiesByName.values(); }

    /** getProperty(name) */
    public Property<?> m_61081_(String name) { return propertiesByName.get(name); }

    /** Makes a state from its owner and values. */
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    /** Collects an owner's properties. */
    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }

        /** add(properties...) */
        public Builder<O, S> m_61104_(Property<?>... props) {
            for (Property<?> p : props) {
                // Only duplicate names are rejected here; Minecraft also rejects names with
                // characters other than lowercase letters, digits and underscores, and properties
                // with fewer than two values.
                if (properties.containsKey(p.m_61708_())) throw new IllegalArgumentException("Duplicate property " + p.m_61708_());
                properties.put(p.m_61708_(), p);
            }
            return this;
        }

        /** create(defaultState, factory) */
        public StateDefinition<O, S> m_61101_(Function<O, S> unusedDefault, Factory<O, S> factory) {
            // The default-state function is ignored here; Minecraft uses it in the state codec.
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
