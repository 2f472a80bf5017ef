package com.ralreza.tacz_sewv.util;

import com.atsuishio.superbwarfare.init.ModTags;
import com.ralreza.tacz_sewv.compat.TripodCompat;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A {@link BlockGetter} over one level's currently-loaded chunks, for clipping.
 *
 * <p>Unloaded chunks read as air and never get loaded by a clip; positions
 * outside the build height read as void air. Shield blocks read as air.
 * The level's real height range is reported.
 */
public final class LoadedClip implements BlockGetter {
    private final Level level;
    private final boolean vehiclePassThrough;
    /**
     * One-chunk cache. Consecutive lookups during a clip usually land in the same chunk, and the
     * start values make the first lookup fetch.
     */
    private int cachedX = Integer.MIN_VALUE;
    private int cachedZ = Integer.MIN_VALUE;
    @Nullable
    private LevelChunk cached;

    private LoadedClip(Level level, boolean vehiclePassThrough) {
        this.level = level;
        this.vehiclePassThrough = vehiclePassThrough;
    }

    /** Clip against loaded terrain only. */
    public static BlockHitResult clip(Level level, ClipContext context) {
        // Each call uses a fresh instance, so the chunk cache never outlives one clip.
        return new LoadedClip(level, false).m_45547_(context);
    }

    /**
     * Clip for a vehicle: blocks in the vehicle-pass-through tag read as air,
     * unless they are also in {@link BlockTags#f_144280_}.
     */
    public static BlockHitResult clipAsVehicle(Level level, Vec3 from, Vec3 to,
            ClipContext.Block block, ClipContext.Fluid fluid) {
        return new LoadedClip(level, true).m_45547_(new ClipContext(from, to, block, fluid, null));
    }

    /**
     * One block's state without loading chunks: on a server level, outside the
     * build height reads as void air, unloaded chunks and shield blocks as air.
     */
    public static BlockState blockAt(Level level, BlockPos pos) {
        if (level instanceof ServerLevel sl) {
            // Out-of-height positions are answered before any chunk lookup.
            if (level.m_151570_(pos)) {
                return Blocks.f_50626_.m_49966_();
            }
            LevelChunk c = sl.m_7726_().m_7131_(
                    SectionPos.m_123171_(pos.m_123341_()),
                    SectionPos.m_123171_(pos.m_123343_()));
            if (c == null) {
                return Blocks.f_50016_.m_49966_();
            }
            BlockState s = c.m_8055_(pos);
            return TripodCompat.isShield(s) ? Blocks.f_50016_.m_49966_() : s;
        }
        // Other levels are read directly, so the unloaded and shield rules do not apply.
        return level.m_8055_(pos);
    }

    @Nullable
    private LevelChunk chunkAt(BlockPos pos) {
        int cx = SectionPos.m_123171_(pos.m_123341_());
        int cz = SectionPos.m_123171_(pos.m_123343_());
        if (cx != cachedX || cz != cachedZ) {
            cachedX = cx;
            cachedZ = cz;
            // A null result is cached too, so an unloaded chunk is not queried again while lookups
            // stay in it.
            cached = level.m_7726_().m_7131_(cx, cz);
        }
        return cached;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (level.m_151570_(pos)) {
            return Blocks.f_50626_.m_49966_();
        }
        LevelChunk chunk = chunkAt(pos);
        if (chunk == null) {
            return Blocks.f_50016_.m_49966_();
        }
        BlockState state = chunk.m_8055_(pos);
        // Pass-through applies only in vehicle mode. Blocks also in the f_144280_ tag still
        // collide.
        if (vehiclePassThrough && state.m_204336_(ModTags.Blocks.VEHICLE_PASS_THROUGH)
                && !state.m_204336_(BlockTags.f_144280_)) {
            return Blocks.f_50016_.m_49966_();
        }
        // Shields read as air in both modes.
        if (TripodCompat.isShield(state)) {
            return Blocks.f_50016_.m_49966_();
        }
        return state;
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        if (level.m_151570_(pos)) {
            return Fluids.f_76191_.m_76145_();
        }
        LevelChunk chunk = chunkAt(pos);
        return chunk == null ? Fluids.f_76191_.m_76145_() : chunk.m_6425_(pos);
    }

    /**
     * Unlike the block and fluid reads, there is no build-height check here.
     */
    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos);
        return chunk == null ? null : chunk.m_7702_(pos);
    }

    @Override
    public int m_141928_() {
        // The level's own height range is reported so the clip bounds match the level.
        return level.m_141928_();
    }

    @Override
    public int m_141937_() {
        return level.m_141937_();
    }
}
