// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.Items (not served by any registry).
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla items, registered under minecraft: ids. */
public class Items {
    /** AIR */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /** BOW */
    public static final Item f_42411_ = register("bow", new Item(new Item.Properties().m_41503_(384)));
    /** CROSSBOW */
    public static final Item f_42717_ = register("crossbow", new Item(new Item.Properties().m_41503_(465)));

    static {
        // Looked up by id only (the mod's combat-engineer shovel).
        register("iron_shovel", new Item(new Item.Properties().m_41503_(250)));
    }

    private static Item register(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
