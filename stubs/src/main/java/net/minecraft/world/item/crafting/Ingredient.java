// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.crafting.Ingredient (not served by any registry).
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** A set of item stacks something accepts. */
public class Ingredient implements Predicate<ItemStack> {
    /** EMPTY */
    public static final Ingredient f_43901_ = new Ingredient(new ItemStack[0]);

    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    /** of(items) */
    public static Ingredient m_43929_(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    /** getItems */
    public ItemStack[] m_43908_() {
        return items;
    }

    /** isEmpty */
    public boolean m_43947_() {
        return items.length == 0;
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        // This stub refuses an empty stack even for the empty ingredient, while Minecraft's empty
        // ingredient accepts only empty stacks.
        if (stack == null || stack.m_41619_()) return false;
        for (ItemStack s : items) if (s.m_150930_(stack.m_41720_())) return true;
        return false;
    }
}
