// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.ShortTag (not served by any registry).
package net.minecraft.nbt;

/** A short NBT value. */
public class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) {
        this.data = data;
    }

    /** valueOf */
    public static ShortTag m_129258_(short v) {
        return new ShortTag(v);
    }

    @Override
    public byte m_7060_() { return 2; }

    @Override
    public Number m_8103_() { return data; }

    @Override
    public String toString() { return data + "s"; }
}
