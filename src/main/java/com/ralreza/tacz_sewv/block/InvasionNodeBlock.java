package com.ralreza.tacz_sewv.block;

import net.minecraft.world.level.block.BaseEntityBlock;

/** Base of the invasion node blocks; each node carries a block entity with its settings. */
public abstract class InvasionNodeBlock extends BaseEntityBlock {
    protected InvasionNodeBlock(Properties properties) {
        super(properties);
    }
}
