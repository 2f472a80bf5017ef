package com.ralreza.tacz_sewv.block;

import com.ralreza.tacz_sewv.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Block entity of the FOB decor blocks; it holds no state of its own. */
public class FobDecorBlockEntity extends BlockEntity {
    public FobDecorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FOB_DECOR.get(), pos, state);
    }
}
