// Stand-in for Forge 1.20.1 net.minecraftforge.items.ItemHandlerHelper (not served by any registry).
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {}

    /** Offers the stack to each slot in turn; answers what is left. */
    public static ItemStack insertItem(IItemHandler dest, ItemStack stack, boolean simulate) {
        if (dest == null || stack.m_41619_()) return stack;
        for (int i = 0; i < dest.getSlots(); i++) {
            stack = dest.insertItem(i, stack, simulate);
            if (stack.m_41619_()) return ItemStack.f_41583_;
        }
        return stack;
    }

    /** Tops up stacks of the same item first, then fills empty slots; answers what is left. */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.m_41619_()) return stack;
        if (!stack.m_41753_()) return insertItem(inventory, stack, simulate);
        int size = inventory.getSlots();
        for (int i = 0; i < size && !stack.m_41619_(); i++) {
            ItemStack in = inventory.getStackInSlot(i);
            if (!in.m_41619_() && canItemStacksStack(in, stack)) stack = inventory.insertItem(i, stack, simulate);
        }
        for (int i = 0; i < size && !stack.m_41619_(); i++) {
            if (inventory.getStackInSlot(i).m_41619_()) stack = inventory.insertItem(i, stack, simulate);
        }
        return stack;
    }

    public static boolean canItemStacksStack(ItemStack a, ItemStack b) {
        return !a.m_41619_() && ItemStack.m_150942_(a, b);
    }

    public static ItemStack copyStackWithSize(ItemStack stack, int size) {
        if (size == 0) return ItemStack.f_41583_;
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(size);
        return copy;
    }
}
