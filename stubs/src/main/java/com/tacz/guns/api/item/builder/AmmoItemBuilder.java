// Stand-in for the TACZ gun mod's AmmoItemBuilder (not served by any registry).
package com.tacz.guns.api.item.builder;

import com.tacz.guns.init.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Builds an ammo stack of an ammo id. */
public final class AmmoItemBuilder {
    private ResourceLocation id;
    private int count = 1;

    private AmmoItemBuilder() {}

    public static AmmoItemBuilder create() {
        return new AmmoItemBuilder();
    }

    public AmmoItemBuilder setId(ResourceLocation id) {
        this.id = id;
        return this;
    }

    public AmmoItemBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public ItemStack build() {
        ItemStack stack = new ItemStack(ModItems.AMMO, count);
        if (id != null) stack.m_41784_().m_128359_("AmmoId", id.toString());
        return stack;
    }
}
