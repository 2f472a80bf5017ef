/*
 * Presents several stack lists as one run of slots, mapping a flat slot index to a list by
 * subtracting each list's size in turn. Reads and writes go straight into the backing lists, and
 * each successful write runs the change callback.
 */
package com.ralreza.tacz_sewv.util;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * Flat slot view over several {@link NonNullList}s, exposed as a Forge
 * {@link IItemHandlerModifiable}.
 *
 * <p>Insertion is always refused; extraction is allowed.
 */
public final class ListsItemHandler implements IItemHandlerModifiable {
    private final List<NonNullList<ItemStack>> lists;
    private final Runnable onChange;

    public ListsItemHandler(List<NonNullList<ItemStack>> lists, Runnable onChange) {
        this.lists = lists;
        this.onChange = onChange;
    }

    @Override
    public int getSlots() {
        int n = 0;
        for (NonNullList<ItemStack> list : lists) {
            n += list.size();
        }
        return n;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        // Example: with lists of sizes 4 and 9, slot 6 skips the first list (6 ≥ 4), becomes 2,
        // and returns index 2 of the second; a slot past the total gives the empty stack.
        for (NonNullList<ItemStack> list : lists) {
            if (slot < list.size()) {
                return list.get(slot);
            }
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : lists) {
            if (slot < list.size()) {
                list.set(slot, stack);
                onChange.run();
                return;
            }
            // A slot past the total falls through, so nothing is set and the callback does not
            // run.
            slot -= list.size();
        }
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return stack; // nothing may be inserted
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack in = getStackInSlot(slot);
        if (in.m_41619_() || amount <= 0) {
            return ItemStack.f_41583_;
        }
        // n caps the request at the slot's current count.
        int n = Math.min(amount, in.m_41613_());
        ItemStack out = in.m_255036_(n);
        // Only a real extraction writes the remainder back through setStackInSlot, so simulated
        // calls leave the lists unchanged and fire no callback.
        if (!simulate) {
            ItemStack rest = in.m_41777_();
            rest.m_41774_(n);
            setStackInSlot(slot, rest.m_41619_() ? ItemStack.f_41583_ : rest);
        }
        return out;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return false;
    }
}
