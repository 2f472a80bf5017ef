// Stand-in for the TACZ gun mod's ammo item (not served by any registry).
package com.tacz.guns.item;

import javax.annotation.Nullable;

import com.tacz.guns.api.item.IAmmo;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The ammo item; a stack's tag holds "AmmoId". */
public class AmmoItem extends Item implements IAmmo {
    public AmmoItem() {
        super(new Item.Properties());
    }

    @Nullable
    @Override
    public ResourceLocation getAmmoId(ItemStack ammo) {
        CompoundTag tag = ammo.m_41783_();
        return tag == null || !tag.m_128441_("AmmoId") ? null : ResourceLocation.m_135820_(tag.m_128461_("AmmoId"));
    }
}
