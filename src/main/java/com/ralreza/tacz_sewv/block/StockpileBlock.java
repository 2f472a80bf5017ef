/*
 * Implements the stockpile block. On placement it asks FobSubBlock to register it as a "stockpile"
 * sub-block of the FOB it stands in. It creates a StockpileBlockEntity for its storage. When it is
 * replaced by a different block, it spills every slot and then unregisters from the FOB.
 */
package com.ralreza.tacz_sewv.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

/**
 * FOB stockpile: a sub-block ({@code "stockpile"}) of the FOB it stands in, holding the supplies
 * its units draw from. Breaking it spills the contents.
 */
public class StockpileBlock extends AbstractFobDecorBlock {

    public StockpileBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60913_(2.5F, 6.0F)
                .m_60918_(SoundType.f_56736_));
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // FobSubBlock registers the block only when the FOB's owner or no entity placed it;
        // otherwise it stays unregistered.
        FobSubBlock.onSubPlaced(level, pos, "stockpile", placer);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new StockpileBlockEntity(pos, state);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // This runs only when the block becomes a different block, so a state change of the same
        // block keeps both the contents and the FOB entry.
        if (!state.m_60713_(newState.m_60734_())) {
            // Items spill on the server only, and the block entity is read here before super runs.
            if (!level.f_46443_ && level.m_7702_(pos) instanceof StockpileBlockEntity pile) {
                for (int i = 0; i < pile.items().getSlots(); i++) {
                    // Every slot is dropped in turn; empty stacks drop nothing.
                    Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pile.items().getStackInSlot(i));
                }
            }
            // The FOB drops the sub-block entry, and it clears its stockpile position if that
            // pointed here.
            FobSubBlock.onSubRemoved(level, pos);
        }
        // super runs last so the block entity still exists for the spill above.
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
