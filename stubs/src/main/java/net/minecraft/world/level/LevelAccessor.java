// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.LevelAccessor (not served by any registry).
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.BlockState;

/** Read and write access to a level. */
public interface LevelAccessor extends LevelReader {
    /** getServer */
    @Nullable
    MinecraftServer m_7654_();

    /** isClientSide */
    boolean m_5776_();

    /** setBlock(pos, state, flags) */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** getGameTime (LevelTimeAccess) */
    long m_46467_();
}
