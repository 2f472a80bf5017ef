// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.attributes.AttributeModifier (not served by any registry).
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** A change to an attribute: an amount added, or multiplied onto the base or the total. */
public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public AttributeModifier(String name, double amount, Operation operation) {
        this(UUID.randomUUID(), name, amount, operation);
    }

    /** getId, getName, getAmount, getOperation */
    public UUID m_22209_() { return id; }
    public String m_22214_() { return name; }
    public double m_22218_() { return amount; }
    public Operation m_22217_() { return operation; }

    /** save */
    public CompoundTag m_22219_() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Name", name);
        t.m_128347_("Amount", amount);
        t.m_128405_("Operation", operation.ordinal());
        t.m_128362_("UUID", id);
        return t;
    }

    /** load */
    public static AttributeModifier m_22212_(CompoundTag t) {
        // An Operation value outside 0 to 2 is clamped to the nearest operation here; vanilla
        // fails to read it and returns null with a logged warning.
        return new AttributeModifier(t.m_128342_("UUID"), t.m_128461_("Name"), t.m_128459_("Amount"),
                Operation.values()[Math.max(0, Math.min(2, t.m_128451_("Operation")))]);
    }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof AttributeModifier m && m.id.equals(id)); }

    @Override
    public int hashCode() { return id.hashCode(); }

    /** How the amount applies. */
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }
}
