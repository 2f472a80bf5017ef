/*
 * Registers the block entity types for the mod's blocks under the "tacz_sewv" namespace, each
 * created from its block entity constructor and bound to blocks taken from ModBlocks. The type
 * suppliers only run when BLOCK_ENTITIES fires its registration, and they call get() on the
 * ModBlocks entries, so those blocks must already be registered by then. Nothing here is
 * registered until BLOCK_ENTITIES is attached to an event bus.
 */
package com.ralreza.tacz_sewv.init;

import com.ralreza.tacz_sewv.block.FobDecorBlockEntity;
import com.ralreza.tacz_sewv.block.HelipadBlockEntity;
import com.ralreza.tacz_sewv.block.RunwayBlockEntity;
import com.ralreza.tacz_sewv.block.StockpileBlockEntity;
import com.ralreza.tacz_sewv.block.TeamBaseBlockEntity;
import com.ralreza.tacz_sewv.block.ZoneBeaconBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Block entity types of the {@link ModBlocks} blocks. */
public final class ModBlockEntities {
    /**
     * Holds the type suppliers below until registration; the string is the namespace that every id
     * here goes under.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "tacz_sewv");

    /**
     * Listing a block in a supplier is what ties it to that type. A block left out of every
     * supplier, such as ModBlocks.FOXHOLE, gets no block entity type from this class.
     */
    public static final RegistryObject<BlockEntityType<RunwayBlockEntity>> RUNWAY = BLOCK_ENTITIES.register("runway",
            () -> BlockEntityType.Builder.m_155273_(RunwayBlockEntity::new, ModBlocks.RUNWAY.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<HelipadBlockEntity>> HELIPAD = BLOCK_ENTITIES.register("helipad",
            () -> BlockEntityType.Builder.m_155273_(HelipadBlockEntity::new, ModBlocks.HELIPAD.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<TeamBaseBlockEntity>> TEAM_BASE = BLOCK_ENTITIES.register("team_base",
            () -> BlockEntityType.Builder.m_155273_(TeamBaseBlockEntity::new, ModBlocks.TEAM_BASE.get()).m_58966_(null));
    // One type serves every FOB decor block.
    public static final RegistryObject<BlockEntityType<FobDecorBlockEntity>> FOB_DECOR = BLOCK_ENTITIES.register("fob_decor",
            () -> BlockEntityType.Builder.m_155273_(FobDecorBlockEntity::new,
                    ModBlocks.QUARTERS_BENCH.get(), ModBlocks.PARKING_FIELD.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<StockpileBlockEntity>> STOCKPILE = BLOCK_ENTITIES.register("stockpile",
            () -> BlockEntityType.Builder.m_155273_(StockpileBlockEntity::new, ModBlocks.STOCKPILE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ZoneBeaconBlockEntity>> ZONE_BEACON = BLOCK_ENTITIES.register("zone_beacon",
            () -> BlockEntityType.Builder.m_155273_(ZoneBeaconBlockEntity::new, ModBlocks.ZONE_BEACON.get()).m_58966_(null));

    private ModBlockEntities() {}
}
