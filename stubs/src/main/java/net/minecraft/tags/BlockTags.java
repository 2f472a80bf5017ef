// Stand-in for Minecraft 1.20.1 net.minecraft.tags.BlockTags (not served by any registry).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Vanilla block tags. */
public final class BlockTags {
    /** LEAVES */
    public static final TagKey<Block> f_13035_ = create("leaves");
    /** ICE */
    public static final TagKey<Block> f_13047_ = create("ice");
    /** LOGS */
    public static final TagKey<Block> f_13106_ = create("logs");
    /** CLIMBABLE */
    public static final TagKey<Block> f_13082_ = create("climbable");
    /** FEATURES_CANNOT_REPLACE: blocks nothing may replace (bedrock, spawners, chests...) */
    public static final TagKey<Block> f_144280_ = create("features_cannot_replace");

    private BlockTags() { }

    private static TagKey<Block> create(String name) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name));
    }
}
