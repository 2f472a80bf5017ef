// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.BlockItem (not served by any registry).
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

/** An item that places a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    /** getBlock */
    public Block m_40614_() { return block; }

    /** getBlockEntityData(stack): the BlockEntityTag of the stack */
    @Nullable
    public static CompoundTag m_186336_(net.minecraft.world.item.ItemStack stack) {
        CompoundTag t = stack.m_41783_();
        return t != null && t.m_128425_("BlockEntityTag", 10) ? t.m_128469_("BlockEntityTag") : null;
    }

    /** useOn: places the block's placement state against the clicked face (BlockEvent.EntityPlaceEvent may cancel it) */
    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        var place = new BlockPlaceContext(ctx);
        var pos = place.m_8083_();
        var level = ctx.m_43725_();
        if (!level.m_8055_(pos).m_60629_(place)) return InteractionResult.FAIL;
        var state = block.m_5573_(place);
        if (state == null) return InteractionResult.FAIL;
        var against = level.m_8055_(ctx.m_8083_());
        level.m_7731_(pos, state, 3);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent(level, pos, state, against, ctx.m_43723_()))) {
            // A cancelled placement leaves air in this stub, while Forge restores the earlier
            // block state and the stack count it captured before placing.
            level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
            return InteractionResult.FAIL;
        }
        block.m_6402_(level, pos, state, ctx.m_43723_(), ctx.m_43722_());
        if (ctx.m_43723_() == null || !ctx.m_43723_().m_150110_().f_35937_) ctx.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.m_5776_());
    }
}
