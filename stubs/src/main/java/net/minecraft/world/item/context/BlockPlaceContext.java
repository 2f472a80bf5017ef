// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.context.BlockPlaceContext (not served by any registry).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** A use of a block item: the block goes against the clicked face. */
public class BlockPlaceContext extends UseOnContext {

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.m_43725_(), ctx.m_43723_(), ctx.m_43724_(), ctx.m_43722_(),
                new net.minecraft.world.phys.BlockHitResult(ctx.m_43720_(), ctx.m_43719_(), ctx.m_8083_(), false));
    }

    /** getClickedPos: the cell beside the clicked face, where the block goes */
    @Override
    public BlockPos m_8083_() { return super.m_8083_().m_121945_(m_43719_()); }
}
