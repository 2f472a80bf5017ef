// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.IntArrayTag (not served by any registry).
package net.minecraft.nbt;

import java.util.Arrays;

/** A int[] NBT value. */
public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    /** getAsXArray: the backing array */
    public int[] m_128648_() { return data; }

    @Override
    public byte m_7060_() { return 11; }

    @Override
    public Tag m_6426_() { return new IntArrayTag(data.clone()); }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof IntArrayTag t && Arrays.equals(t.data, data)); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() { return Arrays.toString(data); }
}
