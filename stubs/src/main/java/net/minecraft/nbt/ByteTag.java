// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.ByteTag (not served by any registry).
package net.minecraft.nbt;

/** A byte NBT value. */
public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    /** valueOf */
    public static ByteTag m_128266_(byte v) {
        return new ByteTag(v);
    }

    /** valueOf(boolean) */
    public static ByteTag m_128273_(boolean v) {
        return new ByteTag((byte) (v ? 1 : 0));
    }

    @Override
    public byte m_7060_() { return 1; }

    @Override
    public Number m_8103_() { return data; }

    @Override
    public String toString() { return data + "b"; }
}
