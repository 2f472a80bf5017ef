// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.attributes.AttributeInstance (not served by any registry).
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * One entity's value of an attribute: base value and modifiers, computed as vanilla
 * (base + additions, then × (1 + Σ multiply-base), then × Π(1 + multiply-total), sanitized).
 */
public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new java.util.HashSet<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.m_22082_();
    }

    /** getAttribute */
    public Attribute m_22099_() { return attribute; }

    /** getBaseValue, setBaseValue */
    public double m_22115_() { return baseValue; }
    public void m_22100_(double v) { this.baseValue = v; }

    /** getModifiers */
    public Collection<AttributeModifier> m_22122_() { return modifiers.values(); }

    /** getModifier(id) */
    @Nullable
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    /** hasModifier */
    public boolean m_22109_(AttributeModifier m) { return modifiers.containsKey(m.m_22209_()); }

    /** addTransientModifier: throws if one with the same id is present, as vanilla */
    public void m_22125_(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.m_22209_(), m) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }

    /** addPermanentModifier */
    public void m_22118_(AttributeModifier m) {
        m_22125_(m);
        permanent.add(m.m_22209_());
    }

    /** removeModifier(modifier) */
    public void m_22130_(AttributeModifier m) { m_22120_(m.m_22209_()); }

    /** removeModifier(id) */
    public void m_22120_(UUID id) {
        modifiers.remove(id);
        permanent.remove(id);
    }

    /** removeModifiers */
    public void m_22132_() {
        modifiers.clear();
        permanent.clear();
    }

    /** getValue */
    public double m_22135_() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        double v = base;
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) v += base * m.m_22218_();
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) v *= 1.0 + m.m_22218_();
        return attribute.m_6740_(v);
    }

    /** replaceFrom(other) */
    public void m_22102_(AttributeInstance other) {
        this.baseValue = other.baseValue;
        this.modifiers.clear();
        this.modifiers.putAll(other.modifiers);
        this.permanent.clear();
        this.permanent.addAll(other.permanent);
    }

    /** save: base and permanent modifiers */
    public CompoundTag m_22136_() {
        CompoundTag t = new CompoundTag();
        // Name holds the attribute's description id here, where Minecraft writes the attribute's
        // registry key.
        t.m_128359_("Name", attribute.m_22087_());
        t.m_128347_("Base", baseValue);
        ListTag list = new ListTag();
        for (UUID id : permanent) list.add(modifiers.get(id).m_22219_());
        if (!list.isEmpty()) t.m_128365_("Modifiers", list);
        return t;
    }

    /** load */
    public void m_22113_(CompoundTag t) {
        this.baseValue = t.m_128459_("Base");
        if (t.m_128425_("Modifiers", 9)) {
            ListTag list = t.m_128437_("Modifiers", 10);
            for (int i = 0; i < list.size(); i++) {
                AttributeModifier m = AttributeModifier.m_22212_(list.m_128728_(i));
                modifiers.put(m.m_22209_(), m);
                permanent.add(m.m_22209_());
            }
        }
    }
}
