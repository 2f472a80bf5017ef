// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.ai.attributes.Attribute (not served by any registry).
package net.minecraft.world.entity.ai.attributes;

/** A named numeric property of living entities with a default value. */
public class Attribute {
    private final double defaultValue;
    private final String descriptionId;
    private boolean syncable;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
        this.descriptionId = descriptionId;
    }

    /** getDefaultValue */
    public double m_22082_() { return defaultValue; }

    /** sanitizeValue */
    public double m_6740_(double value) { return value; }

    /** getDescriptionId */
    public String m_22087_() { return descriptionId; }

    /** setSyncable */
    public Attribute m_22084_(boolean sync) { this.syncable = sync; return this; }

    @Override
    public String toString() { return descriptionId; }
}
