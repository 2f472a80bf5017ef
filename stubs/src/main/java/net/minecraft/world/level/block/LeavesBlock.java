// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.LeavesBlock (not served by any registry).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Leaves: distance to the nearest log (decay is not simulated) and whether placed by a player. */
public class LeavesBlock extends Block {
    /** DISTANCE, PERSISTENT */
    public static final IntegerProperty DISTANCE = IntegerProperty.m_61631_("distance", 1, 7);
    public static final BooleanProperty PERSISTENT = BooleanProperty.m_61465_("persistent");

    public LeavesBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(DISTANCE, 7).m_61124_(PERSISTENT, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(DISTANCE, PERSISTENT);
    }
}
