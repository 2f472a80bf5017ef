// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.chunk.LevelChunk (not served by any registry).
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

/**
 * A 16×16 column of the flat world: stone below y 64 and air above, plus the blocks set since,
 * and the block entities in it.
 */
public class LevelChunk implements BlockGetter {
    private final Level level;
    private final ChunkPos chunkPos;
    private final Long2ObjectOpenHashMap<BlockState> changed = new Long2ObjectOpenHashMap<>();
    /** Highest changed y per column (x & 15 | (z & 15) << 4), to bound height scans. */
    private final Int2IntOpenHashMap topChanged = new Int2IntOpenHashMap();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.chunkPos = pos;
        topChanged.defaultReturnValue(Integer.MIN_VALUE);
    }

    /** getPos */
    public ChunkPos m_7697_() { return chunkPos; }

    /** getLevel */
    public Level m_62953_() { return level; }

    /** The generated state: stone below the ground level, air from it up. */
    public static BlockState generated(int y) {
        return y < ChunkGenerator.GROUND_Y ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (level.m_151570_(pos)) return Blocks.f_50626_.m_49966_();
        BlockState s = changed.get(pos.m_121878_());
        return s != null ? s : generated(pos.m_123342_());
    }

    @Override
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /** setBlockState(pos, state, moving): answers the old state, null if unchanged */
    @Nullable
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moving) {
        BlockState old = m_8055_(pos);
        if (old == state) return null;
        BlockPos p = pos.m_7949_();
        if (state == generated(p.m_123342_())) changed.remove(p.m_121878_());
        else changed.put(p.m_121878_(), state);
        int col = (p.m_123341_() & 15) | (p.m_123343_() & 15) << 4;
        if (p.m_123342_() > topChanged.get(col)) topChanged.put(col, p.m_123342_());
        if (!level.m_5776_()) old.m_60753_(level, p, state, moving);
        if (state.m_155947_()) {
            BlockEntity be = blockEntities.get(p);
            if (be == null || !be.m_58903_().m_155262_(state)) {
                be = ((EntityBlock) state.m_60734_()).m_142194_(p, state);
                if (be != null) m_142170_(be);
            } else {
                be.m_155250_(state);
            }
        }
        if (!level.m_5776_()) state.m_60696_(level, p, old, moving);
        return old;
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** setBlockEntity: places it here, replacing (and removing) any old one */
    public void m_142170_(BlockEntity be) {
        BlockPos p = be.m_58899_();
        be.m_142339_(level);
        be.m_6339_();
        BlockEntity old = blockEntities.put(p, be);
        if (old != null && old != be) old.m_7651_();
        level.blockEntityAdded(be);
        be.onLoad();
    }

    /** removeBlockEntity */
    public void m_8114_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.m_7651_();
    }

    /** getBlockEntities */
    public Map<BlockPos, BlockEntity> m_62954_() { return blockEntities; }

    /** getHeight(type, x, z): y of the top block counting for the type, in local x/z */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        int wx = chunkPos.m_45604_() + (x & 15), wz = chunkPos.m_45605_() + (z & 15);
        int top = Math.max(topChanged.get((x & 15) | (z & 15) << 4), ChunkGenerator.GROUND_Y - 1);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = Math.min(top, level.m_151558_() - 1); y >= level.m_141937_(); y--) {
            if (type.m_64299_().test(m_8055_(p.m_122178_(wx, y, wz)))) return y;
        }
        return level.m_141937_() - 1;
    }

    @Override
    public int m_141928_() { return level.m_141928_(); }

    @Override
    public int m_141937_() { return level.m_141937_(); }
}
