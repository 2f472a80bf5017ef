// Stand-in for Minecraft 1.20.1 net.minecraft.core.Vec3i (not served by any registry).
package net.minecraft.core;

/** An integer 3D vector (base of BlockPos). */
public class Vec3i implements Comparable<Vec3i> {
    public static final Vec3i f_123288_ = new Vec3i(0, 0, 0);
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public int m_123341_() { return x; }

    /** getY */
    public int m_123342_() { return y; }

    /** getZ */
    public int m_123343_() { return z; }

    protected Vec3i m_142451_(int x) { this.x = x; return this; }

    protected Vec3i m_142448_(int y) { this.y = y; return this; }

    protected Vec3i m_142443_(int z) { this.z = z; return this; }

    /** offset(dx, dy, dz) */
    public Vec3i m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(x + dx, y + dy, z + dz);
    }

    /** above() */
    public Vec3i m_7494_() { return m_6630_(1); }

    /** above(n) */
    public Vec3i m_6630_(int n) { return m_5484_(Direction.UP, n); }

    /** below() */
    public Vec3i m_7495_() { return m_5484_(Direction.DOWN, 1); }

    /** relative(direction, n) */
    public Vec3i m_5484_(Direction d, int n) {
        return n == 0 ? this : new Vec3i(x + d.m_122429_() * n, y + d.m_122430_() * n, z + d.m_122431_() * n);
    }

    /** distSqr(other): squared distance between the two points */
    public double m_123331_(Vec3i o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** toShortString: "x, y, z" */
    public String m_123344_() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Vec3i v && x == v.x && y == v.y && z == v.z);
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(Vec3i o) {
        if (y != o.y) return y - o.y;
        return z == o.z ? x - o.x : z - o.z;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
