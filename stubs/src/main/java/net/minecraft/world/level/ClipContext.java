// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.ClipContext (not served by any registry).
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ray clip's segment and which shapes (block collider/outline, fluids) stop it. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
    }

    /** getTo, getFrom */
    public Vec3 m_45693_() { return to; }
    public Vec3 m_45702_() { return from; }

    /** getBlockShape */
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        // In this stub VISUAL and FALLDAMAGE_RESETTING both take the outline shape, while
        // Minecraft uses the visual shape, or a full block only for fall-damage resetting blocks.
        return block == Block.COLLIDER ? state.m_60742_(level, pos, collisionContext)
                : state.m_60651_(level, pos, collisionContext);
    }

    /** getFluidShape */
    public VoxelShape m_45698_(FluidState state, BlockGetter level, BlockPos pos) {
        // A picked fluid stops the ray at the full block cell in this stub, while Minecraft uses
        // the fluid state's own shape.
        return fluid.canPick(state) ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    /** Which block shape stops the ray. */
    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    /** Which fluids stop the ray. */
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        /** canPick */
        public boolean canPick(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.m_76170_();
                case ANY -> !state.m_76178_();
                case WATER -> state.m_205070_(net.minecraft.tags.FluidTags.f_13131_);
            };
        }
    }
}
