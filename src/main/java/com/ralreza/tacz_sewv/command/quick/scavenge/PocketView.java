/*
 * Wraps an item handler and shifts every slot index up by RoleKit.FIRST_POCKET, so pocket 0 of the
 * view is backing slot FIRST_POCKET. full() reads the shifted slots and leaves the verdict to
 * ScavengeRules.pocketsFull.
 */
package com.ralreza.tacz_sewv.command.quick.scavenge;

import com.ralreza.tacz_sewv.entity.ai.support.RoleKit;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * A view of a unit's inventory that skips its first six slots, exposing only the pockets after them.
 */
final class PocketView implements IItemHandlerModifiable {
    private final IItemHandlerModifiable backing;

    PocketView(final IItemHandlerModifiable backing) {
        this.backing = backing;
    }

    @Override
    public int getSlots() {
        // Clamped at zero, so a backing handler with fewer slots than FIRST_POCKET gives an empty
        // view instead of a negative count.
        return Math.max(0, this.backing.getSlots() - RoleKit.FIRST_POCKET);
    }

    @Override
    public ItemStack getStackInSlot(final int slot) {
        // No bounds check is made here; the index is shifted and passed on, so range handling is
        // left to the backing handler.
        return this.backing.getStackInSlot(slot + RoleKit.FIRST_POCKET);
    }

    @Override
    public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate) {
        return this.backing.insertItem(slot + RoleKit.FIRST_POCKET, stack, simulate);
    }

    @Override
    public ItemStack extractItem(final int slot, final int amount, final boolean simulate) {
        return this.backing.extractItem(slot + RoleKit.FIRST_POCKET, amount, simulate);
    }

    @Override
    public int getSlotLimit(final int slot) {
        return this.backing.getSlotLimit(slot + RoleKit.FIRST_POCKET);
    }

    @Override
    public boolean isItemValid(final int slot, final ItemStack stack) {
        return this.backing.isItemValid(slot + RoleKit.FIRST_POCKET, stack);
    }

    @Override
    public void setStackInSlot(final int slot, final ItemStack stack) {
        this.backing.setStackInSlot(slot + RoleKit.FIRST_POCKET, stack);
    }

    /** Whether every pocket holds a stack at its cap. */
    boolean full() {
        int slots = getSlots();
        int[] counts = new int[slots];
        int[] maxes = new int[slots];
        for (int i = 0; i < slots; i++) {
            ItemStack stack = getStackInSlot(i);
            counts[i] = stack.m_41613_();
            // An empty slot gets count 0 and cap 1, so any empty pocket makes the view not full. A
            // filled slot's cap is the smaller of the stack and slot limits: 32 items with a stack
            // limit of 64 in a 64 slot is not full. With zero pockets the loop never runs and
            // pocketsFull returns true.
            maxes[i] = stack.m_41619_() ? 1 : Math.min(stack.m_41741_(), getSlotLimit(i));
        }
        return ScavengeRules.pocketsFull(counts, maxes);
    }
}
