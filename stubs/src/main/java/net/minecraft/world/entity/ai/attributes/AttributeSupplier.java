// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.attributes.AttributeSupplier (not served by any registry).
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

/** The attributes (with base values) an entity type starts with. */
public class AttributeSupplier {
    private final Map<Attribute, AttributeInstance> instances;

    AttributeSupplier(Map<Attribute, AttributeInstance> instances) {
        this.instances = Collections.unmodifiableMap(new LinkedHashMap<>(instances));
    }

    /** builder */
    public static Builder m_22244_() { return new Builder(); }

    /** getValue(attribute): throws for an attribute the type lacks, as vanilla */
    public double m_22245_(Attribute a) {
        AttributeInstance i = instances.get(a);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + a);
        return i.m_22135_();
    }

    /** getBaseValue */
    public double m_22253_(Attribute a) {
        AttributeInstance i = instances.get(a);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + a);
        return i.m_22115_();
    }

    /** createInstance: a fresh copy of the type's instance, or null */
    @Nullable
    public AttributeInstance m_22250_(Attribute a) {
        AttributeInstance proto = instances.get(a);
        if (proto == null) return null;
        AttributeInstance i = new AttributeInstance(a);
        i.m_22102_(proto);
        return i;
    }

    /** hasAttribute */
    public boolean m_22258_(Attribute a) { return instances.containsKey(a); }

    Iterable<Attribute> attributes() { return instances.keySet(); }

    /** Collects attributes and base values. */
    public static class Builder {
        private final Map<Attribute, AttributeInstance> builder = new LinkedHashMap<>();

        public Builder() { }

        /** Builder(supplier): start from an existing supplier (Forge) */
        public Builder(AttributeSupplier from) { builder.putAll(from.instances); }

        /** add(attribute): with its default value */
        public Builder m_22266_(Attribute a) {
            builder.put(a, new AttributeInstance(a));
            return this;
        }

        /** add(attribute, base) */
        public Builder m_22268_(Attribute a, double base) {
            AttributeInstance i = new AttributeInstance(a);
            i.m_22100_(base);
            builder.put(a, i);
            return this;
        }

        /** combine (Forge): add every entry of another builder */
        public void combine(Builder other) { builder.putAll(other.builder); }

        /** build */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(builder); }
    }
}
