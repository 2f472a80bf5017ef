// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.pathfinder.SwimNodeEvaluator (not served by any registry).
package net.minecraft.world.level.pathfinder;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;

/** Node evaluator for swimmers: nodes are accepted only where the mob's box is all water. */
public class SwimNodeEvaluator extends NodeEvaluator {
    private final boolean allowBreaching;

    public SwimNodeEvaluator(boolean allowBreaching) {
        this.allowBreaching = allowBreaching;
    }

    /** getNeighbors: the six axis neighbours, then horizontal diagonals with open sides */
    @Override
    public int m_6065_(Node[] out, Node node) {
        int n = 0;
        Map<Direction, Node> sides = new EnumMap<>(Direction.class);
        for (Direction d : Direction.values()) {
            Node nb = m_262844_(node.f_77271_ + d.m_122429_(), node.f_77272_ + d.m_122430_(), node.f_77273_ + d.m_122431_());
            sides.put(d, nb);
            if (m_192961_(nb)) out[n++] = nb;
        }
        for (Direction d : Direction.Plane.HORIZONTAL) {
            Direction cw = d.m_122427_();
            Node diag = m_262844_(node.f_77271_ + d.m_122429_() + cw.m_122429_(), node.f_77272_,
                    node.f_77273_ + d.m_122431_() + cw.m_122431_());
            if (m_192963_(diag, sides.get(d), sides.get(cw))) out[n++] = diag;
        }
        return n;
    }

    /** isNodeValid */
    protected boolean m_192961_(@Nullable Node node) { return node != null && !node.f_77279_; }

    /** hasMalus / isDiagonalNodeValid */
    protected boolean m_192963_(@Nullable Node diag, @Nullable Node a, @Nullable Node b) {
        return m_192961_(diag) && a != null && a.f_77281_ >= 0.0f && b != null && b.f_77281_ >= 0.0f;
    }

    /** findAcceptedNode(x, y, z): a node where the box is in water (or breaching air), else null */
    @Nullable
    protected Node m_262844_(int x, int y, int z) {
        BlockPathTypes type = isFree(x, y, z);
        if ((allowBreaching && type == BlockPathTypes.BREACH) || type == BlockPathTypes.WATER) {
            Node node = m_77349_(x, y, z);
            node.f_77282_ = type;
            // This stub takes the type's own malus, while Minecraft asks the mob
            // (getPathfindingMalus), so a malus set on the mob for water or breaching has no
            // effect here.
            node.f_77281_ = Math.max(node.f_77281_, type.m_77124_());
            if (f_77312_.m_6425_(new BlockPos(x, y, z)).m_76178_()) node.f_77281_ += 8.0f;
            return node;
        }
        return null;
    }

    private BlockPathTypes isFree(int x, int y, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int i = x; i < x + f_77315_; i++) for (int j = y; j < y + f_77316_; j++) for (int k = z; k < z + f_77317_; k++) {
            p.m_122178_(i, j, k);
            boolean water = !f_77312_.m_6425_(p).m_76178_();
            if (!water && f_77312_.m_8055_(p).m_60795_() && allowBreaching) return BlockPathTypes.BREACH;
            if (!water) return BlockPathTypes.BLOCKED;
        }
        return BlockPathTypes.WATER;
    }

    @Override
    public BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        if (!level.m_6425_(pos).m_76178_()) return BlockPathTypes.WATER;
        // Air gives OPEN in this stub, while Minecraft's swim evaluator gives BREACH for
        // pathfindable air and BLOCKED for anything that is not water.
        return level.m_8055_(pos).m_60795_() ? BlockPathTypes.OPEN : BlockPathTypes.BLOCKED;
    }
}
