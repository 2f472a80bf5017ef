// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.attributes.AttributeMap (not served by any registry).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** An entity's attribute instances, made on first use from its type's supplier. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    /** getInstance: null when the entity type has no such attribute */
    @Nullable
    public AttributeInstance m_22146_(Attribute a) {
        AttributeInstance i = attributes.get(a);
        if (i == null) {
            i = supplier.m_22250_(a);
            if (i != null) attributes.put(a, i);
        }
        return i;
    }

    /** hasAttribute */
    public boolean m_22171_(Attribute a) { return attributes.containsKey(a) || supplier.m_22258_(a); }

    /** hasModifier */
    public boolean m_22154_(Attribute a, java.util.UUID id) {
        AttributeInstance i = attributes.get(a);
        // With no instance yet, this stub answers false; vanilla asks the supplier whether its
        // copy of the attribute has the modifier.
        return i != null ? i.m_22111_(id) != null : false;
    }

    /** getValue */
    public double m_22181_(Attribute a) {
        AttributeInstance i = attributes.get(a);
        return i != null ? i.m_22135_() : supplier.m_22245_(a);
    }

    /** getBaseValue */
    public double m_22185_(Attribute a) {
        AttributeInstance i = attributes.get(a);
        return i != null ? i.m_22115_() : supplier.m_22253_(a);
    }

    /** save */
    public ListTag m_22180_() {
        ListTag list = new ListTag();
        for (AttributeInstance i : attributes.values()) list.add(i.m_22136_());
        return list;
    }

    /** load */
    public void m_22168_(ListTag list) {
        for (int n = 0; n < list.size(); n++) {
            CompoundTag t = list.m_128728_(n);
            String name = t.m_128461_("Name");
            for (Attribute a : supplier.attributes()) {
                // The stored name is matched against description ids; vanilla parses it as a
                // registry id.
                if (a.m_22087_().equals(name)) {
                    AttributeInstance i = m_22146_(a);
                    if (i != null) i.m_22113_(t);
                }
            }
        }
    }
}
