// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.ByteArrayTag (not served by any registry).
package net.minecraft.nbt;

import java.util.Arrays;

/** A byte[] NBT value. */
public class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    /** getAsXArray: the backing array */
    public byte[] m_128227_() { return data; }

    @Override
    public byte m_7060_() { return 7; }

    @Override
    public Tag m_6426_() { return new ByteArrayTag(data.clone()); }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof ByteArrayTag t && Arrays.equals(t.data, data)); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() { return Arrays.toString(data); }
}
