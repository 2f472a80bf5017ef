/*
 * A low slab block, six sixteenths tall with a full footprint, that pathfinding treats as walkable
 * on land and tags with its own path type. Placing one and a player removing one both go to
 * TrenchBlock.onPlayerTopologyEdit. A per-thread flag, set when a player starts breaking the block
 * and read and cleared when the block is removed, separates player removals from other
 * replacements.
 */
package com.ralreza.tacz_sewv.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Low cover block. For pathfinding {@link #getBlockPathType} reports it as
 * {@link TrenchPathTypes#TRENCH}.
 */
public class FoxholeBlock extends Block {

    // Low, full-footprint slab.
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 6, 16);

    /** True from a player's break start until the following removal; see {@link #m_6810_}. */
    private static final ThreadLocal<Boolean> PLAYER_EDIT = ThreadLocal.withInitial(() -> false);

    public FoxholeBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283762_)
                .m_60978_(0.5F)
                .m_60918_(SoundType.f_56739_)
                .m_60955_());
    }

    /**
     * Placing a foxhole changes the terrain under existing routes, so report the edit
     * to {@link TrenchBlock}.
     */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Uses the one-position overload; the removal path passes the position twice.
        TrenchBlock.onPlayerTopologyEdit(level, pos);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Set before the later removal, which reads it on the same thread; a ThreadLocal keeps
        // each thread's flag separate.
        PLAYER_EDIT.set(true);
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Read once, before the try, so the finally block clears the flag only when this call
        // actually saw it set.
        boolean playerEdit = Boolean.TRUE.equals(PLAYER_EDIT.get());
        try {
            // Only a real removal by a player counts as a topology edit.
            if (!state.m_60713_(newState.m_60734_()) && playerEdit) {
                // Here the position is passed as both arguments, unlike the two-argument call at
                // placement.
                TrenchBlock.onPlayerTopologyEdit(level, pos, pos);
            }
            super.m_6810_(state, level, pos, newState, isMoving);
        } finally {
            // Clearing in finally resets the flag even if super throws, so a later non-player
            // removal on this thread is not taken for a player edit.
            if (playerEdit) {
                PLAYER_EDIT.set(false);
            }
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The same SHAPE is also returned by the next override, so both shape queries agree.
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        // Occludes nothing.
        return Shapes.m_83040_();
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // True only for LAND computations; every other computation type gets false.
        return type == PathComputationType.LAND;
    }

    @Override
    public BlockPathTypes getBlockPathType(BlockState state, BlockGetter level, BlockPos pos, @Nullable Mob mob) {
        // Every state gets TRENCH, whatever the mob, including a null mob.
        return TrenchPathTypes.TRENCH;
    }
}
