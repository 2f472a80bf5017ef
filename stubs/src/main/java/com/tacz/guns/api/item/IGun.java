// Stand-in for the TACZ gun mod's IGun (not served by any registry).
package com.tacz.guns.api.item;

import javax.annotation.Nullable;

import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A gun item: its gun id, loaded rounds and attachments live in the stack's tag. */
public interface IGun {

    @Nullable
    static IGun getIGunOrNull(@Nullable ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof IGun gun ? gun : null;
    }

    @Nullable
    ResourceLocation getGunId(ItemStack gun);

    int getCurrentAmmoCount(ItemStack gun);

    void setCurrentAmmoCount(ItemStack gun, int ammoCount);

    /** The installed attachment in a slot (empty when none). */
    ItemStack getAttachment(ItemStack gun, AttachmentType type);

    /** The attachment the gun's model has built in for a slot (empty when none). */
    ItemStack getBuiltinAttachment(ItemStack gun, AttachmentType type);
}
