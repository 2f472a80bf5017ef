// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.AABB (not served by any registry).
package net.minecraft.world.phys;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** An axis-aligned box; min corner inclusive, max corner exclusive for contains. */
public class AABB {
    private static final double EPSILON = 1.0E-7;
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    /** The unit box of one block. */
    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    public AABB(BlockPos a, BlockPos b) {
        this(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
    }

    /** ofSize(centre, xSize, ySize, zSize) */
    public static AABB m_165882_(Vec3 c, double xs, double ys, double zs) {
        return new AABB(c.f_82479_ - xs / 2, c.f_82480_ - ys / 2, c.f_82481_ - zs / 2, c.f_82479_ + xs / 2, c.f_82480_ + ys / 2, c.f_82481_ + zs / 2);
    }

    /** move(dx, dy, dz) */
    public AABB m_82386_(double dx, double dy, double dz) {
        return new AABB(f_82288_ + dx, f_82289_ + dy, f_82290_ + dz, f_82291_ + dx, f_82292_ + dy, f_82293_ + dz);
    }

    /** move(pos) */
    public AABB m_82338_(BlockPos p) {
        return m_82386_(p.m_123341_(), p.m_123342_(), p.m_123343_());
    }

    /** move(vec) */
    public AABB m_82383_(Vec3 v) {
        return m_82386_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** getXsize */
    public double m_82362_() { return f_82291_ - f_82288_; }

    /** getYsize */
    public double m_82376_() { return f_82292_ - f_82289_; }

    /** getZsize */
    public double m_82385_() { return f_82293_ - f_82290_; }

    /** getCenter */
    public Vec3 m_82399_() {
        return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2);
    }

    /** minmax(other): the smallest box holding both */
    public AABB m_82367_(AABB o) {
        return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_),
                Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_));
    }

    /** expandTowards(vec): stretch the box along the vector */
    public AABB m_82369_(Vec3 v) {
        return m_82363_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** expandTowards(x, y, z) */
    public AABB m_82363_(double x, double y, double z) {
        double x1 = f_82288_, y1 = f_82289_, z1 = f_82290_, x2 = f_82291_, y2 = f_82292_, z2 = f_82293_;
        if (x < 0) x1 += x; else if (x > 0) x2 += x;
        if (y < 0) y1 += y; else if (y > 0) y2 += y;
        if (z < 0) z1 += z; else if (z > 0) z2 += z;
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    /** inflate(x, y, z): grow each side by the amounts */
    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    /** inflate(amount) */
    public AABB m_82400_(double d) { return m_82377_(d, d, d); }

    /** deflate(amount) */
    public AABB m_82406_(double d) { return m_82400_(-d); }

    /** intersects(other) */
    public boolean m_82381_(AABB o) {
        return m_82314_(o.f_82288_, o.f_82289_, o.f_82290_, o.f_82291_, o.f_82292_, o.f_82293_);
    }

    /** intersects(minX, minY, minZ, maxX, maxY, maxZ) */
    public boolean m_82314_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return f_82288_ < x2 && f_82291_ > x1 && f_82289_ < y2 && f_82292_ > y1 && f_82290_ < z2 && f_82293_ > z1;
    }

    /** contains(vec) */
    public boolean m_82390_(Vec3 v) { return m_82393_(v.f_82479_, v.f_82480_, v.f_82481_); }

    /** contains(x, y, z) */
    public boolean m_82393_(double x, double y, double z) {
        return x >= f_82288_ && x < f_82291_ && y >= f_82289_ && y < f_82292_ && z >= f_82290_ && z < f_82293_;
    }

    /** clip(from, to): where the segment enters the box, if it does */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double[] t = {1.0};
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        Direction d = face(this, from, t, null, dx, dy, dz);
        return d == null ? Optional.empty() : Optional.of(from.m_82520_(t[0] * dx, t[0] * dy, t[0] * dz));
    }

    /** clip(boxes, from, to, pos): the nearest entry into any of the boxes moved to pos, as a block hit */
    @Nullable
    public static BlockHitResult m_82342_(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double[] t = {1.0};
        Direction d = null;
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        for (AABB box : boxes) d = face(box.m_82338_(pos), from, t, d, dx, dy, dz);
        return d == null ? null : new BlockHitResult(from.m_82520_(t[0] * dx, t[0] * dy, t[0] * dz), d, pos, false);
    }

    @Nullable
    private static Direction face(AABB b, Vec3 s, double[] t, @Nullable Direction d, double dx, double dy, double dz) {
        if (dx > EPSILON) d = clipPoint(t, d, dx, dy, dz, b.f_82288_, b.f_82289_, b.f_82292_, b.f_82290_, b.f_82293_, Direction.WEST, s.f_82479_, s.f_82480_, s.f_82481_);
        else if (dx < -EPSILON) d = clipPoint(t, d, dx, dy, dz, b.f_82291_, b.f_82289_, b.f_82292_, b.f_82290_, b.f_82293_, Direction.EAST, s.f_82479_, s.f_82480_, s.f_82481_);
        if (dy > EPSILON) d = clipPoint(t, d, dy, dz, dx, b.f_82289_, b.f_82290_, b.f_82293_, b.f_82288_, b.f_82291_, Direction.DOWN, s.f_82480_, s.f_82481_, s.f_82479_);
        else if (dy < -EPSILON) d = clipPoint(t, d, dy, dz, dx, b.f_82292_, b.f_82290_, b.f_82293_, b.f_82288_, b.f_82291_, Direction.UP, s.f_82480_, s.f_82481_, s.f_82479_);
        if (dz > EPSILON) d = clipPoint(t, d, dz, dx, dy, b.f_82290_, b.f_82288_, b.f_82291_, b.f_82289_, b.f_82292_, Direction.NORTH, s.f_82481_, s.f_82479_, s.f_82480_);
        else if (dz < -EPSILON) d = clipPoint(t, d, dz, dx, dy, b.f_82293_, b.f_82288_, b.f_82291_, b.f_82289_, b.f_82292_, Direction.SOUTH, s.f_82481_, s.f_82479_, s.f_82480_);
        return d;
    }

    @Nullable
    private static Direction clipPoint(double[] t, @Nullable Direction prev, double da, double db, double dc, double plane,
            double minB, double maxB, double minC, double maxC, Direction face, double sa, double sb, double sc) {
        double tt = (plane - sa) / da;
        double b = sb + tt * db;
        double c = sc + tt * dc;
        if (0.0 < tt && tt < t[0] && minB - EPSILON < b && b < maxB + EPSILON && minC - EPSILON < c && c < maxC + EPSILON) {
            t[0] = tt;
            return face;
        }
        return prev;
    }

    @Override
    public boolean equals(Object o) {
        // This compares bounds with ==, while Minecraft uses Double.compare. So here 0.0 and -0.0
        // count as equal, and a NaN bound makes a box unequal to every other box, even one with
        // the same bounds.
        return this == o || (o instanceof AABB b && b.f_82288_ == f_82288_ && b.f_82289_ == f_82289_ && b.f_82290_ == f_82290_
                && b.f_82291_ == f_82291_ && b.f_82292_ == f_82292_ && b.f_82293_ == f_82293_);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new double[] {f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_});
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
