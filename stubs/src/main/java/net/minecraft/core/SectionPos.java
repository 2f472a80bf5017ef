// Stand-in for Minecraft 1.20.1 net.minecraft.core.SectionPos (not served by any registry).
package net.minecraft.core;

/** A 16x16x16 section position; packs into a long as vanilla does (x 22 bits, z 22 bits, y 20 bits). */
public class SectionPos extends Vec3i {
    SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** of(x, y, z) in section coordinates */
    public static SectionPos m_123173_(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    /** blockToSectionCoord(block) */
    public static int m_123171_(int block) {
        return block >> 4;
    }

    /** sectionToBlockCoord(section) */
    public static int m_123223_(int section) {
        return section << 4;
    }

    /** asLong(x, y, z) */
    public static long m_123209_(int x, int y, int z) {
        long l = 0L;
        l |= ((long) x & 4194303L) << 42;
        l |= ((long) y & 1048575L);
        return l | ((long) z & 4194303L) << 20;
    }

    /** asLong() */
    public long m_123252_() {
        return m_123209_(m_123341_(), m_123342_(), m_123343_());
    }
}
