// Stand-in for the TACZ gun mod's item registrations (not served by any registry).
package com.tacz.guns.init;

import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.item.ModernKineticGunItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/** The gun, ammo and attachment items, put into the item registry under "tacz" when this class initialises. */
public final class ModItems {
    public static final ModernKineticGunItem MODERN_KINETIC_GUN = register("modern_kinetic_gun", new ModernKineticGunItem());
    public static final AmmoItem AMMO = register("ammo", new AmmoItem());
    public static final Item ATTACHMENT = register("attachment", new Item(new Item.Properties().m_41487_(1)));

    private ModItems() {}

    private static <T extends Item> T register(String name, T item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("tacz", name), item);
        return item;
    }
}
