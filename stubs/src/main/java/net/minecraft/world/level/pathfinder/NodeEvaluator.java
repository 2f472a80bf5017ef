// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.pathfinder.NodeEvaluator (not served by any registry).
package net.minecraft.world.level.pathfinder;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

/** Decides which nodes a mob may step to; keeps one node per position during a search. */
public abstract class NodeEvaluator {
    /** level */
    protected PathNavigationRegion f_77312_;
    /** mob */
    protected Mob f_77313_;
    /** nodes */
    protected final Long2ObjectMap<Node> f_77314_ = new Long2ObjectOpenHashMap<>();
    /** entityWidth, entityHeight, entityDepth */
    protected int f_77315_;
    protected int f_77316_;
    protected int f_77317_;

    /** prepare(region, mob) */
    public void m_6028_(PathNavigationRegion region, Mob mob) {
        this.f_77312_ = region;
        this.f_77313_ = mob;
        this.f_77314_.clear();
        this.f_77315_ = Mth.m_14143_(mob.m_20205_() + 1.0f);
        this.f_77316_ = Mth.m_14143_(mob.m_20206_() + 1.0f);
        this.f_77317_ = Mth.m_14143_(mob.m_20205_() + 1.0f);
    }

    /** done */
    public void m_6802_() {
        this.f_77312_ = null;
        this.f_77313_ = null;
    }

    /** getNode(pos) */
    protected Node m_5676_(BlockPos pos) { return m_77349_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); }

    /** getNode(x, y, z) */
    protected Node m_77349_(int x, int y, int z) {
        return f_77314_.computeIfAbsent(BlockPos.m_121882_(x, y, z), k -> new Node(x, y, z));
    }

    /** getNeighbors(out, node): how many neighbours were written */
    public abstract int m_6065_(Node[] out, Node node);

    /** getBlockPathType(level, x, y, z) */
    public abstract BlockPathTypes m_8086_(net.minecraft.world.level.BlockGetter level, int x, int y, int z);
}
