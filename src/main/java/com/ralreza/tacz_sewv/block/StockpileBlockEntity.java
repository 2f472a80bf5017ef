/*
 * Holds a fixed set of item slots for a FOB stockpile. It exposes them as a Forge item-handler
 * capability on every side. The capability exists only from onLoad until caps are invalidated.
 * Every content change marks the block entity dirty, and the slots round-trip through the "Items"
 * tag.
 */
package com.ralreza.tacz_sewv.block;

import javax.annotation.Nullable;

import com.ralreza.tacz_sewv.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.ItemStackHandler;

/** A FOB stockpile: {@value #SLOTS} item slots, open to item handlers (hoppers, units fetching gear). */
public class StockpileBlockEntity extends BlockEntity {
    public static final int SLOTS = 27;

    /**
     * Every slot change marks the block entity dirty, so the chunk saves the new contents.
     */
    private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };
    /**
     * This stays empty until onLoad, so a capability query before loading yields nothing.
     */
    private LazyOptional<ItemStackHandler> itemCap = LazyOptional.empty();

    public StockpileBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STOCKPILE.get(), pos, state);
    }

    /**
     * Direct access for the block's spill and for owner code; changes made through it still mark
     * the entity dirty.
     */
    public ItemStackHandler items() {
        return items;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // A new optional is built on each load, because an invalidated one cannot hand out the
        // handler again.
        this.itemCap = LazyOptional.of(() -> items);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating tells cached holders, such as hoppers, that the handler is gone.
        this.itemCap.invalidate();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // The same handler is exposed regardless of side, including a null side.
        if (cap == ForgeCapabilities.ITEM_HANDLER) return itemCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Only the slot contents are saved; the capability is rebuilt on load.
        tag.m_128365_("Items", items.serializeNBT());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.deserializeNBT(tag.m_128469_("Items"));
    }
}
