package com.ralreza.tacz_sewv.block;

import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/** Base of the FOB decor blocks: an entity block that draws its block model. */
public abstract class AbstractFobDecorBlock extends BaseEntityBlock {
    protected AbstractFobDecorBlock(Properties properties) {
        super(properties);
    }

    /** BaseEntityBlock renders nothing by default. */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }
}
