// Stand-in for the tripod invasion mod's TripodShieldBlock (not served by any registry).
package com.xiaoxiang.tripod.shield;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The solid blocks of a tripod's shield wall: a full collision box for everything. */
public class TripodShieldBlock extends Block {
    public TripodShieldBlock(Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }
}
