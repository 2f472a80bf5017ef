// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.pathfinder.Node (not served by any registry).
package net.minecraft.world.level.pathfinder;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/** One block position of a path, with its search costs. */
public class Node {
    /** x, y, z */
    public final int f_77271_;
    public final int f_77272_;
    public final int f_77273_;
    /** g, h, f, costMalus */
    public float f_77275_, f_77276_, f_77277_, f_77281_;
    /** cameFrom */
    @Nullable public Node f_77278_;
    /** closed */
    public boolean f_77279_;
    /** type */
    public BlockPathTypes f_77282_ = BlockPathTypes.BLOCKED;

    public Node(int x, int y, int z) {
        this.f_77271_ = x;
        this.f_77272_ = y;
        this.f_77273_ = z;
    }

    /** asBlockPos */
    public BlockPos m_77288_() { return new BlockPos(f_77271_, f_77272_, f_77273_); }

    /** distanceTo(node) */
    public float m_77293_(Node o) {
        float dx = o.f_77271_ - f_77271_, dy = o.f_77272_ - f_77272_, dz = o.f_77273_ - f_77273_;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Node n && n.f_77271_ == f_77271_ && n.f_77272_ == f_77272_ && n.f_77273_ == f_77273_;
    }

    @Override
    public int hashCode() { return (f_77272_ & 255) | (f_77271_ & 32767) << 8 | (f_77273_ & 32767) << 24; }

    @Override
    public String toString() { return "Node{x=" + f_77271_ + ", y=" + f_77272_ + ", z=" + f_77273_ + "}"; }
}
