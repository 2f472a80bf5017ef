// Stand-in for the tripod invasion mod's TripodShieldBlock (not served by any registry).
package com.xiaoxiang.tripod.shield;

import com.xiaoxiang.tripod.entity.TripodEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The solid blocks of a tripod's shield wall: a full collision box for everything but tripods (their beams and legs pass). */
public class TripodShieldBlock extends Block {
    public TripodShieldBlock(Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return context instanceof EntityCollisionContext ec && ec.m_193113_() instanceof TripodEntity ? Shapes.m_83040_() : Shapes.m_83144_();
    }
}
