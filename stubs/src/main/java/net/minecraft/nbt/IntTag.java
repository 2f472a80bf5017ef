// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.IntTag (not served by any registry).
package net.minecraft.nbt;

/** A int NBT value. */
public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    /** valueOf */
    public static IntTag m_128679_(int v) {
        return new IntTag(v);
    }

    @Override
    public byte m_7060_() { return 3; }

    @Override
    public Number m_8103_() { return data; }

    @Override
    public String toString() { return data + ""; }
}
