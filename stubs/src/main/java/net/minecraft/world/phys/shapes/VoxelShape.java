// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.shapes.VoxelShape (not served by any registry).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A block-local shape kept as a union of boxes (coordinates 0..1 for a full block). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    /** isEmpty */
    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    /** toAabbs */
    public List<AABB> m_83299_() {
        return boxes;
    }

    /** bounds: the box around every part; throws on an empty shape as vanilla */
    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB o : boxes) b = b.m_82367_(o);
        return b;
    }

    /** move(dx, dy, dz) */
    public VoxelShape m_83216_(double dx, double dy, double dz) {
        List<AABB> moved = new ArrayList<>(boxes.size());
        for (AABB b : boxes) moved.add(b.m_82386_(dx, dy, dz));
        return new VoxelShape(moved);
    }

    /** clip(from, to, pos): the ray against this shape placed at pos; null when it misses */
    @Nullable
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        Vec3 d = to.m_82546_(from);
        if (d.m_82556_() < 1.0E-7) return null;
        Vec3 probe = from.m_82549_(d.m_82490_(0.001));
        double lx = probe.f_82479_ - pos.m_123341_(), ly = probe.f_82480_ - pos.m_123342_(), lz = probe.f_82481_ - pos.m_123343_();
        for (AABB b : boxes) {
            if (b.m_82393_(lx, ly, lz)) return new BlockHitResult(probe, nearest(d).m_122424_(), pos, true);
        }
        return AABB.m_82342_(boxes, from, to, pos);
    }

    private static Direction nearest(Vec3 d) {
        Direction best = Direction.NORTH;
        double max = Double.NEGATIVE_INFINITY;
        for (Direction dir : Direction.values()) {
            double dot = d.f_82479_ * dir.m_122429_() + d.f_82480_ * dir.m_122430_() + d.f_82481_ * dir.m_122431_();
            if (dot > max) {
                max = dot;
                best = dir;
            }
        }
        return best;
    }
}
