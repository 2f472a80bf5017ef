// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.pathfinder.Path (not served by any registry).
package net.minecraft.world.level.pathfinder;

import java.util.List;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/** A list of nodes walked in order, with the index of the next one. */
public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    /** advance */
    public void m_77374_() { nextNodeIndex++; }

    /** isDone */
    public boolean m_77392_() { return nextNodeIndex >= nodes.size(); }

    /** getEndNode */
    @Nullable
    public Node m_77395_() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }

    /** getNode(index) */
    public Node m_77375_(int i) { return nodes.get(i); }

    /** getNodeCount */
    public int m_77398_() { return nodes.size(); }

    /** getNextNodeIndex, setNextNodeIndex */
    public int m_77399_() { return nextNodeIndex; }
    public void m_77393_(int i) { this.nextNodeIndex = i; }

    /** getNextNodePos */
    public BlockPos m_77400_() { return nodes.get(nextNodeIndex).m_77288_(); }

    /** getTarget */
    public BlockPos m_77406_() { return target; }

    /** canReach */
    public boolean m_77403_() { return reached; }
}
