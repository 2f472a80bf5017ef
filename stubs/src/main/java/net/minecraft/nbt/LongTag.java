// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.LongTag (not served by any registry).
package net.minecraft.nbt;

/** A long NBT value. */
public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    /** valueOf */
    public static LongTag m_128882_(long v) {
        return new LongTag(v);
    }

    @Override
    public byte m_7060_() { return 4; }

    @Override
    public Number m_8103_() { return data; }

    @Override
    public String toString() { return data + "L"; }
}
