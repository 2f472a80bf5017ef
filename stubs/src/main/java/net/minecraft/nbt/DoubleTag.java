// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.DoubleTag (not served by any registry).
package net.minecraft.nbt;

/** A double NBT value. */
public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    /** valueOf */
    public static DoubleTag m_128500_(double v) {
        return new DoubleTag(v);
    }

    @Override
    public byte m_7060_() { return 6; }

    @Override
    public Number m_8103_() { return data; }

    @Override
    public String toString() { return data + "d"; }
}
