// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.BlockGetter (not served by any registry).
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Read access to blocks, fluids and block entities; ray clipping through them. */
public interface BlockGetter extends LevelHeightAccessor {
    /** getBlockEntity */
    @Nullable
    BlockEntity m_7702_(BlockPos pos);

    /** getBlockState */
    BlockState m_8055_(BlockPos pos);

    /** getFluidState */
    FluidState m_6425_(BlockPos pos);

    /** clip(context): the first block (or fluid) shape the segment hits, else a miss at its end */
    default BlockHitResult m_45547_(ClipContext ctx) {
        return clip(this, ctx);
    }

    /** The clip of a block getter. */
    static BlockHitResult clip(BlockGetter g, ClipContext ctx) {
        return m_151361_(ctx.m_45702_(), ctx.m_45693_(), ctx, (c, pos) -> {
            BlockState state = g.m_8055_(pos);
            FluidState fluid = g.m_6425_(pos);
            Vec3 from = c.m_45702_(), to = c.m_45693_();
            VoxelShape shape = c.m_45694_(state, g, pos);
            // This stub clips only the chosen shape, while Minecraft also clips the state's
            // interaction shape and takes that hit's face when it lies nearer.
            BlockHitResult bh = shape.m_83220_(from, to, pos);
            VoxelShape fshape = c.m_45698_(fluid, g, pos);
            BlockHitResult fh = fshape.m_83220_(from, to, pos);
            double db = bh == null ? Double.MAX_VALUE : from.m_82557_(bh.m_82450_());
            double df = fh == null ? Double.MAX_VALUE : from.m_82557_(fh.m_82450_());
            return db <= df ? bh : fh;
        }, c -> {
            Vec3 d = c.m_45702_().m_82546_(c.m_45693_());
            return BlockHitResult.m_82426_(c.m_45693_(), nearest(d),
                    BlockPos.m_274446_(c.m_45693_()));
        });
    }

    /**
     * traverseBlocks(from, to, context, visit, onMiss): visits each block the segment passes
     * through in order (a voxel march); the first non-null visit result is answered.
     */
    static <T, C> T m_151361_(Vec3 from, Vec3 to, C ctx, BiFunction<C, BlockPos, T> visit, Function<C, T> onMiss) {
        if (from.equals(to)) return onMiss.apply(ctx);
        double x1 = Mth.m_14139_(-1.0E-7, to.f_82479_, from.f_82479_);
        double y1 = Mth.m_14139_(-1.0E-7, to.f_82480_, from.f_82480_);
        double z1 = Mth.m_14139_(-1.0E-7, to.f_82481_, from.f_82481_);
        double x0 = Mth.m_14139_(-1.0E-7, from.f_82479_, to.f_82479_);
        double y0 = Mth.m_14139_(-1.0E-7, from.f_82480_, to.f_82480_);
        double z0 = Mth.m_14139_(-1.0E-7, from.f_82481_, to.f_82481_);
        int bx = Mth.m_14107_(x0), by = Mth.m_14107_(y0), bz = Mth.m_14107_(z0);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(bx, by, bz);
        // Each visit gets an immutable copy in this stub, while Minecraft passes the mutable
        // position itself.
        T first = visit.apply(ctx, pos.m_7949_());
        if (first != null) return first;
        double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx;
        double tdy = sy == 0 ? Double.MAX_VALUE : sy / dy;
        double tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = tdx * (sx > 0 ? 1.0 - frac(x0) : frac(x0));
        double ty = tdy * (sy > 0 ? 1.0 - frac(y0) : frac(y0));
        double tz = tdz * (sz > 0 ? 1.0 - frac(z0) : frac(z0));
        while (tx <= 1.0 || ty <= 1.0 || tz <= 1.0) {
            if (tx < ty) {
                if (tx < tz) { bx += sx; tx += tdx; } else { bz += sz; tz += tdz; }
            } else if (ty < tz) {
                by += sy; ty += tdy;
            } else {
                bz += sz; tz += tdz;
            }
            T r = visit.apply(ctx, pos.m_122178_(bx, by, bz).m_7949_());
            if (r != null) return r;
        }
        return onMiss.apply(ctx);
    }

    private static double frac(double v) { return v - Math.floor(v); }

    /** The direction nearest to a vector. */
    private static Direction nearest(Vec3 d) {
        double ax = Math.abs(d.f_82479_), ay = Math.abs(d.f_82480_), az = Math.abs(d.f_82481_);
        if (ax >= ay && ax >= az) return d.f_82479_ >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return d.f_82480_ >= 0 ? Direction.UP : Direction.DOWN;
        return d.f_82481_ >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
