// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.LiquidBlock (not served by any registry).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A still fluid block (no flow is simulated). */
public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, Properties properties) {
        // This stub clears collision and occlusion itself, while Minecraft's LiquidBlock uses the
        // properties it is given.
        super(properties.m_60910_());
        this.fluid = fluid;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.m_83040_(); }

    /**
     * This is always the fluid's default state, while Minecraft picks one from the block's LEVEL
     * value.
     */
    @Override
    public FluidState m_5888_(BlockState state) { return fluid.m_76145_(); }
}
