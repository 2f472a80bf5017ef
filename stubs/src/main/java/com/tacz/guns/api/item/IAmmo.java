// Stand-in for the TACZ gun mod's IAmmo (not served by any registry).
package com.tacz.guns.api.item;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** An ammo item: its ammo id lives in the stack's tag. */
public interface IAmmo {

    @Nullable
    static IAmmo getIAmmoOrNull(@Nullable ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof IAmmo ammo ? ammo : null;
    }

    @Nullable
    ResourceLocation getAmmoId(ItemStack ammo);
}
