/*
 * Registers the mod's eight blocks under the "tacz_sewv" namespace, each built by its own block
 * class constructor when BLOCKS fires. ModItems and ModBlockEntities read the RegistryObject
 * fields with get(), which only succeeds once registration has run, so those reads must stay
 * inside suppliers.
 */
package com.ralreza.tacz_sewv.init;

import com.ralreza.tacz_sewv.block.FoxholeBlock;
import com.ralreza.tacz_sewv.block.HelipadBlock;
import com.ralreza.tacz_sewv.block.ParkingFieldBlock;
import com.ralreza.tacz_sewv.block.QuartersBenchBlock;
import com.ralreza.tacz_sewv.block.RunwayBlock;
import com.ralreza.tacz_sewv.block.StockpileBlock;
import com.ralreza.tacz_sewv.block.TeamBaseBlock;
import com.ralreza.tacz_sewv.block.ZoneBeaconBlock;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Mod blocks, registered under the "tacz_sewv" namespace; each has a block item in {@link ModItems}. */
public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "tacz_sewv");

    /**
     * ModItems reuses these string ids for the matching block items, so changing one here without
     * the other splits the block and item names.
     */
    public static final RegistryObject<Block> RUNWAY = BLOCKS.register("runway", RunwayBlock::new);
    public static final RegistryObject<Block> HELIPAD = BLOCKS.register("helipad", HelipadBlock::new);
    /**
     * FOXHOLE is the only block here with no block entity type in ModBlockEntities.
     */
    public static final RegistryObject<Block> FOXHOLE = BLOCKS.register("foxhole", FoxholeBlock::new);
    public static final RegistryObject<Block> TEAM_BASE = BLOCKS.register("team_base", TeamBaseBlock::new);
    public static final RegistryObject<Block> QUARTERS_BENCH = BLOCKS.register("quarters_bench", QuartersBenchBlock::new);
    public static final RegistryObject<Block> PARKING_FIELD = BLOCKS.register("parking_field", ParkingFieldBlock::new);
    public static final RegistryObject<Block> STOCKPILE = BLOCKS.register("stockpile", StockpileBlock::new);
    public static final RegistryObject<Block> ZONE_BEACON = BLOCKS.register("zone_beacon", ZoneBeaconBlock::new);

    private ModBlocks() {}
}
