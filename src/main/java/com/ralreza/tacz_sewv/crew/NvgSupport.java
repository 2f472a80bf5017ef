package com.ralreza.tacz_sewv.crew;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** Night-vision item lookup and fitting. */
public final class NvgSupport {

    private NvgSupport() { }

    /** The registered item of a {@code namespace:path} id; null when malformed or not registered. */
    @Nullable
    public static Item resolve(String id) {
        ResourceLocation rl = id == null ? null : ResourceLocation.m_135820_(id);
        if (rl == null || !ForgeRegistries.ITEMS.containsKey(rl)) return null;
        Item item = ForgeRegistries.ITEMS.getValue(rl);
        return item == Items.f_41852_ ? null : item;
    }

    /** Puts the NVG on the unit's head; a unit already wearing something there keeps it. */
    public static void tryEquip(AbstractUnit unit, ItemStack nvg) {
        if (nvg.m_41619_() || !unit.m_6844_(EquipmentSlot.HEAD).m_41619_()) return;
        unit.m_8061_(EquipmentSlot.HEAD, nvg);
        // A PMC's inventory mirrors its worn items.
        if (unit instanceof PmcUnitEntity pmc) pmc.syncEquipmentToInventory();
    }
}
