package com.ralreza.tacz_sewv.command.quick.scavenge;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

/**
 * Item helpers for scavenging: gun magazines and armour.
 */
final class ScavengeItems {
    private ScavengeItems() {}

    /** One round of the ammo a loaded gun takes; empty when the gun is unloaded or its ammo is unknown. */
    static ItemStack magazineRound(final ItemStack gunStack) {
        IGun gun = IGun.getIGunOrNull(gunStack);
        // A gun with no rounds loaded yields nothing, even when its ammo is known.
        if (gun == null || gun.getCurrentAmmoCount(gunStack) <= 0) {
            return ItemStack.f_41583_;
        }
        ResourceLocation gunId = gun.getGunId(gunStack);
        if (gunId == null) {
            return ItemStack.f_41583_;
        }
        // With no common gun index for the id, the ammo is unknown and the result is empty.
        ResourceLocation ammoId = TimelessAPI.getCommonGunIndex(gunId)
            .map(index -> index.getGunData().getAmmoId()).orElse(null);
        if (ammoId == null) {
            return ItemStack.f_41583_;
        }
        return AmmoItemBuilder.create().setId(ammoId).setCount(1).build();
    }

    /** Rounds in the gun's magazine. */
    static int magazineCount(final ItemStack gunStack) {
        IGun gun = IGun.getIGunOrNull(gunStack);
        // A negative ammo count reads as 0.
        return gun == null ? 0 : Math.max(0, gun.getCurrentAmmoCount(gunStack));
    }

    /** A copy of the gun with {@code n} rounds taken out of its magazine. */
    static ItemStack unload(final ItemStack gunStack, final int n) {
        ItemStack copy = gunStack.m_41777_();
        IGun gun = IGun.getIGunOrNull(copy);
        if (gun != null) {
            // Taking more than is loaded leaves 0: 7 rounds minus 10 gives 0, not -3.
            gun.setCurrentAmmoCount(copy, Math.max(0, gun.getCurrentAmmoCount(copy) - n));
        }
        return copy;
    }

    /** The slot a piece of armour belongs in, null when the item is not armour. */
    static @Nullable EquipmentSlot armorSlot(final ItemStack stack) {
        return stack.m_41720_() instanceof ArmorItem armor ? armor.m_40402_() : null;
    }

    /** Whether a found armour piece is strictly better than the worn one; anything beats an empty slot. */
    static boolean beats(final ItemStack found, final ItemStack worn) {
        if (!(found.m_41720_() instanceof ArmorItem foundArmor)) {
            return false;
        }
        if (worn.m_41619_()) {
            return true;
        }
        // A worn item that isn't armour is never replaced.
        if (!(worn.m_41720_() instanceof ArmorItem wornArmor)) {
            return false;
        }
        return ScavengeRules.dominates(foundArmor.m_40404_(), durability(found),
            wornArmor.m_40404_(), durability(worn));
    }

    private static int durability(final ItemStack stack) {
        // Remaining durability is max damage minus damage, e.g. 250 - 40 = 210. Items that can't
        // be damaged count as Integer.MAX_VALUE, so a damageable piece never beats them on
        // durability.
        return stack.m_41763_() ? stack.m_41776_() - stack.m_41773_() : Integer.MAX_VALUE;
    }
}
