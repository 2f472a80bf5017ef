/*
 * Registers the mod's items under the "tacz_sewv" namespace: one plain block item for each of the
 * eight ModBlocks entries, built through block(), and three tool items from their own
 * constructors. Item suppliers run when ITEMS fires, after the blocks are registered, which is why
 * block() can resolve its block inside the supplier.
 */
package com.ralreza.tacz_sewv.init;

import com.ralreza.tacz_sewv.item.HandheldRadioItem;
import com.ralreza.tacz_sewv.item.LockItem;
import com.ralreza.tacz_sewv.item.SignalRelayItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Mod items: one block item per {@link ModBlocks} entry, plus the tools. */
public final class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "tacz_sewv");

    public static final RegistryObject<Item> RUNWAY = block("runway", ModBlocks.RUNWAY);
    public static final RegistryObject<Item> HELIPAD = block("helipad", ModBlocks.HELIPAD);
    public static final RegistryObject<Item> FOXHOLE = block("foxhole", ModBlocks.FOXHOLE);
    public static final RegistryObject<Item> TEAM_BASE = block("team_base", ModBlocks.TEAM_BASE);
    public static final RegistryObject<Item> QUARTERS_BENCH = block("quarters_bench", ModBlocks.QUARTERS_BENCH);
    public static final RegistryObject<Item> PARKING_FIELD = block("parking_field", ModBlocks.PARKING_FIELD);
    public static final RegistryObject<Item> STOCKPILE = block("stockpile", ModBlocks.STOCKPILE);
    public static final RegistryObject<Item> ZONE_BEACON = block("zone_beacon", ModBlocks.ZONE_BEACON);

    /**
     * The tools have no block behind them, so they register directly with their item class
     * constructors.
     */
    public static final RegistryObject<Item> SIGNAL_RELAY = ITEMS.register("signal_relay", SignalRelayItem::new);
    public static final RegistryObject<Item> HANDHELD_RADIO = ITEMS.register("handheld_radio", HandheldRadioItem::new);
    public static final RegistryObject<Item> LOCK = ITEMS.register("lock", LockItem::new);

    private ModItems() {}

    /**
     * The item name and the block handle are passed separately, so nothing checks that they agree;
     * every call above uses the block's own id. The block is read with get() only inside the
     * supplier, and each block item gets default item properties.
     */
    private static RegistryObject<Item> block(String name, RegistryObject<Block> block) {
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }
}
