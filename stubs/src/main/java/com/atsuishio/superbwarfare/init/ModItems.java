// Stand-in for the SBW mod's ModItems (not served by any registry).
package com.atsuishio.superbwarfare.init;

import java.util.function.Supplier;

import com.atsuishio.superbwarfare.item.misc.LaserTowerItem;
import com.atsuishio.superbwarfare.item.misc.MortarDeployerItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** SBW items, put into the item registry when this class initialises. */
public final class ModItems {

    public static final RegistryObject<Item> MEDICAL_KIT = register("medical_kit", () -> new Item(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> LASER_TOWER = register("laser_tower", () -> new LaserTowerItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> MORTAR_DEPLOYER = register("mortar_deployer", () -> new MortarDeployerItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> TM_62 = register("tm_62", () -> new Item(new Item.Properties().m_41487_(8)));
    public static final RegistryObject<Item> BLU_43_MINE = register("blu_43_mine", () -> new Item(new Item.Properties().m_41487_(8)));
    public static final RegistryObject<Item> CLAYMORE_MINE = register("claymore_mine", () -> new Item(new Item.Properties().m_41487_(8)));
    public static final RegistryObject<Item> EDD = register("edd", () -> new Item(new Item.Properties().m_41487_(8)));
    public static final RegistryObject<Item> SMALL_SHELL = register("small_shell", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> HAND_GRENADE = register("hand_grenade", () -> new Item(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> RIFLE_AMMO = register("rifle_ammo", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> REPAIR_TOOL = register("repair_tool", () -> new Item(new Item.Properties().m_41487_(1)));

    private ModItems() {}

    private static RegistryObject<Item> register(String name, Supplier<Item> item) {
        ResourceLocation id = new ResourceLocation(ModEntities.MODID, name);
        // Items go straight into the Forge item registry when this class loads, not through
        // Forge's registration event as mods normally do. An id that is already present keeps its
        // old item, and the supplier is never called.
        if (!ForgeRegistries.ITEMS.containsKey(id)) ForgeRegistries.ITEMS.register(id, item.get());
        return RegistryObject.create(id, ForgeRegistries.ITEMS);
    }
}
