// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NumericTag (not served by any registry).
package net.minecraft.nbt;

/** A numeric NBT value, readable as any primitive. */
public abstract class NumericTag implements Tag {
    /** getAsNumber */
    public abstract Number m_8103_();

    /** getAsLong */
    public long m_7046_() { return m_8103_().longValue(); }

    /** getAsInt */
    public int m_7047_() { return m_8103_().intValue(); }

    /** getAsShort */
    public short m_7053_() { return m_8103_().shortValue(); }

    /** getAsByte */
    public byte m_7063_() { return m_8103_().byteValue(); }

    /** getAsDouble */
    public double m_7061_() { return m_8103_().doubleValue(); }

    /** getAsFloat */
    public float m_7057_() { return m_8103_().floatValue(); }

    @Override
    public Tag m_6426_() { return this; }

    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && o.getClass() == getClass() && ((NumericTag) o).m_8103_().equals(m_8103_()));
    }

    @Override
    public int hashCode() { return m_8103_().hashCode(); }
}
