// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.LongArrayTag (not served by any registry).
package net.minecraft.nbt;

import java.util.Arrays;

/** A long[] NBT value. */
public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    /** getAsXArray: the backing array */
    public long[] m_128851_() { return data; }

    @Override
    public byte m_7060_() { return 12; }

    @Override
    public Tag m_6426_() { return new LongArrayTag(data.clone()); }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof LongArrayTag t && Arrays.equals(t.data, data)); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() { return Arrays.toString(data); }
}
