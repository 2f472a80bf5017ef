// Stand-in for Forge 1.20.1 net.minecraftforge.items.IItemHandler (not served by any registry).
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** Slot-indexed item inventory. */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Answers the remainder that did not fit (empty when all fitted). */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
