// Stand-in for the TACZ gun mod's gun item (not served by any registry).
package com.tacz.guns.item;

import javax.annotation.Nullable;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The gun item; a stack's tag holds "GunId", "GunCurrentAmmoCount" and "Attachment&lt;TYPE&gt;". */
public class ModernKineticGunItem extends Item implements IGun {
    public ModernKineticGunItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Nullable
    @Override
    public ResourceLocation getGunId(ItemStack gun) {
        CompoundTag tag = gun.m_41783_();
        return tag == null || !tag.m_128441_("GunId") ? null : ResourceLocation.m_135820_(tag.m_128461_("GunId"));
    }

    @Override
    public int getCurrentAmmoCount(ItemStack gun) {
        CompoundTag tag = gun.m_41783_();
        return tag == null ? 0 : tag.m_128451_("GunCurrentAmmoCount");
    }

    @Override
    public void setCurrentAmmoCount(ItemStack gun, int ammoCount) {
        gun.m_41784_().m_128405_("GunCurrentAmmoCount", Math.max(0, ammoCount));
    }

    @Override
    public ItemStack getAttachment(ItemStack gun, AttachmentType type) {
        CompoundTag tag = gun.m_41783_();
        String key = "Attachment" + type.name();
        return tag == null || !tag.m_128441_(key) ? ItemStack.f_41583_ : ItemStack.m_41712_(tag.m_128469_(key));
    }

    /**
     * Always gives the empty stack in this stub; the TACZ mod reads the slot's built-in attachment
     * from the gun's pack data.
     */
    @Override
    public ItemStack getBuiltinAttachment(ItemStack gun, AttachmentType type) {
        return ItemStack.f_41583_;
    }
}
