// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.chunk.DataLayer (not served by any registry).
package net.minecraft.world.level.chunk;

/** A section's 16×16×16 nibbles (light values). */
public class DataLayer {
    private final byte[] data = new byte[2048];
    private boolean empty = true;

    /** get(x, y, z) */
    public int m_62560_(int x, int y, int z) {
        int i = y << 8 | z << 4 | x;
        return data[i >> 1] >> ((i & 1) << 2) & 15;
    }

    /** set(x, y, z, value) */
    public void m_62564_(int x, int y, int z, int v) {
        int i = y << 8 | z << 4 | x;
        int shift = (i & 1) << 2;
        data[i >> 1] = (byte) (data[i >> 1] & ~(15 << shift) | (v & 15) << shift);
        if (v != 0) empty = false;
    }

    /** isEmpty */
    public boolean m_62575_() { return empty; }
}
