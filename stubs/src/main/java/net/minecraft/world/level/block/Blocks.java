// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.Blocks (not served by any registry).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.ForgeRegistries;

/** Vanilla blocks the flat world and the mods use, registered under minecraft: ids. */
public class Blocks {
    /** AIR, VOID_AIR */
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_284310_().m_280658_()));
    public static final Block f_50626_ = register("void_air", new Block(BlockBehaviour.Properties.m_284310_().m_280658_()));
    /** STONE (the flat world's ground) */
    public static final Block f_50069_ = register("stone", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5f, 6.0f)));
    /** OAK_LOG, OAK_LEAVES */
    public static final Block f_49999_ = register("oak_log", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60978_(2.0f)));
    public static final Block f_50050_ = register("oak_leaves", new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2f).m_60955_()));
    /** LADDER */
    public static final Block f_50155_ = register("ladder", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.4f).m_60955_()));
    /** WATER */
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60978_(100.0f)));

    static {
        BlockTags.f_13106_.bind(f_49999_);
        BlockTags.f_13035_.bind(f_50050_);
        // The block registered as ladder is a plain Block with no facing property or ladder shape,
        // unlike Minecraft's LadderBlock.
        BlockTags.f_13082_.bind(f_50155_);
    }

    private static Block register(String id, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }
}
