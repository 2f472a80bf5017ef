// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.StringTag (not served by any registry).
package net.minecraft.nbt;

import java.util.Objects;

/** A string NBT value. */
public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = Objects.requireNonNull(data, "Null string not allowed");
    }

    /** valueOf */
    public static StringTag m_129297_(String v) {
        return new StringTag(v);
    }

    @Override
    public byte m_7060_() { return TAG_STRING; }

    @Override
    public Tag m_6426_() { return this; }

    @Override
    public String m_7916_() { return data; }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof StringTag s && s.data.equals(data)); }

    @Override
    public int hashCode() { return data.hashCode(); }

    /**
     * This always uses double quotes; vanilla switches to single quotes when the text holds a
     * double quote.
     */
    @Override
    public String toString() { return '"' + data.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
