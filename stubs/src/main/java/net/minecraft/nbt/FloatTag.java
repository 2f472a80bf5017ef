// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.FloatTag (not served by any registry).
package net.minecraft.nbt;

/** A float NBT value. */
public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    /** valueOf */
    public static FloatTag m_128566_(float v) {
        return new FloatTag(v);
    }

    @Override
    public byte m_7060_() { return 5; }

    @Override
    public Number m_8103_() { return data; }

    @Override
    public String toString() { return data + "f"; }
}
