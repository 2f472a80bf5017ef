// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.BlockBehaviour (not served by any registry).
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.ToIntFunction;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Block behaviour reached through block states: shapes, use, placement and removal hooks. */
public abstract class BlockBehaviour {
    protected final boolean f_60443_;
    protected final Properties f_60439_;

    public BlockBehaviour(Properties properties) {
        this.f_60439_ = properties;
        this.f_60443_ = properties.hasCollision;
    }

    /** getShape: a full block unless overridden */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return f_60439_.isAir ? Shapes.m_83040_() : Shapes.m_83144_();
    }

    /** getCollisionShape */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return f_60443_ ? state.m_60651_(level, pos, ctx) : Shapes.m_83040_();
    }

    /** getOcclusionShape */
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_60808_(level, pos);
    }

    /** isPathfindable */
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return switch (type) {
            case LAND -> !state.m_60838_(level, pos);
            // This stub counts any non-empty fluid of this state; Minecraft asks the level for the
            // fluid at pos and requires it to be water.
            case WATER -> !state.m_60819_().m_76178_();
            case AIR -> !state.m_60838_(level, pos);
        };
    }

    /** getRenderShape */
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    /** use */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** onPlace */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) { }

    /** onRemove: drops the block entity when the block changes */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }

    /** getFluidState */
    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); }

    /** asBlock */
    protected abstract Block m_7374_();

    /** Block settings. */
    public static class Properties {
        MapColor mapColor = MapColor.f_283808_;
        boolean hasCollision = true;
        SoundType soundType = SoundType.f_56742_;
        float destroyTime;
        float explosionResistance;
        boolean requiresCorrectToolForDrops;
        boolean canOcclude = true;
        boolean isAir;
        StatePredicate isRedstoneConductor = (s, l, p) -> s.m_60838_(l, p);
        StatePredicate isSuffocating = (s, l, p) -> s.m_280555_() && s.m_60838_(l, p);
        ToIntFunction<BlockState> lightEmission = s -> 0;

        /** of */
        public static Properties m_284310_() { return new Properties(); }

        /** copy(behaviour) */
        public static Properties m_60926_(BlockBehaviour b) {
            Properties p = new Properties();
            Properties o = b.f_60439_;
            p.mapColor = o.mapColor; p.hasCollision = o.hasCollision; p.soundType = o.soundType;
            p.destroyTime = o.destroyTime; p.explosionResistance = o.explosionResistance;
            p.requiresCorrectToolForDrops = o.requiresCorrectToolForDrops; p.canOcclude = o.canOcclude;
            p.isAir = o.isAir; p.isRedstoneConductor = o.isRedstoneConductor; p.isSuffocating = o.isSuffocating;
            p.lightEmission = o.lightEmission;
            return p;
        }

        /** mapColor */
        public Properties m_284180_(MapColor c) { this.mapColor = c; return this; }

        /** noCollission */
        public Properties m_60910_() { this.hasCollision = false; this.canOcclude = false; return this; }

        /** noOcclusion */
        public Properties m_60955_() { this.canOcclude = false; return this; }

        /** sound */
        public Properties m_60918_(SoundType s) { this.soundType = s; return this; }

        /** lightLevel */
        public Properties m_60953_(ToIntFunction<BlockState> f) { this.lightEmission = f; return this; }

        /** strength(destroy, resistance), strength(both), instabreak */
        public Properties m_60913_(float destroy, float resistance) { this.destroyTime = destroy; this.explosionResistance = Math.max(0.0f, resistance); return this; }
        public Properties m_60978_(float s) { return m_60913_(s, s); }
        public Properties m_60966_() { return m_60978_(0.0f); }

        /** requiresCorrectToolForDrops */
        public Properties m_60999_() { this.requiresCorrectToolForDrops = true; return this; }

        /** isRedstoneConductor, isSuffocating */
        public Properties m_60924_(StatePredicate p) { this.isRedstoneConductor = p; return this; }
        public Properties m_60960_(StatePredicate p) { this.isRedstoneConductor = p; return this; }
        public Properties m_60971_(StatePredicate p) { this.isSuffocating = p; return this; }

        /** air */
        public Properties m_280658_() { this.isAir = true; this.hasCollision = false; this.canOcclude = false; return this; }
    }

    /** A test of a block state at a position. */
    @FunctionalInterface
    public interface StatePredicate {
        /** test */
        boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos);
    }

    /** The state-side view of a block's behaviour. */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        protected abstract BlockState m_7160_();

        /** getBlock */
        public Block m_60734_() { return f_61112_; }

        /** is(block) */
        public boolean m_60713_(Block b) { return f_61112_ == b; }

        /** is(tag) */
        public boolean m_204336_(TagKey<Block> tag) { return tag.m_203879_(f_61112_); }

        /** isAir */
        public boolean m_60795_() { return f_61112_.props().isAir; }

        /** isSolid: a full solid block for legacy checks */
        public boolean m_280555_() { return !f_61112_.props().isAir && f_61112_.props().hasCollision && f_61112_.props().canOcclude; }

        /** canBeReplaced(ctx): air and liquids give way to a placed block */
        public boolean m_60629_(net.minecraft.world.item.context.BlockPlaceContext ctx) {
            // This stub ignores the context and the block's own rule, so only air and liquid
            // blocks give way; in Minecraft each block decides, so blocks such as snow layers can
            // also be replaced.
            return m_60795_() || f_61112_ instanceof net.minecraft.world.level.block.LiquidBlock;
        }

        /** canOcclude */
        public boolean m_60815_() { return f_61112_.props().canOcclude; }

        /** isCollisionShapeFullBlock */
        public boolean m_60838_(BlockGetter level, BlockPos pos) {
            VoxelShape s = m_60812_(level, pos);
            if (s.m_83281_()) return false;
            var b = s.m_83215_();
            // This stub measures only the bounding box, so a shape with gaps whose bounds span the
            // cube, such as stairs, counts as full; Minecraft compares the whole collision shape
            // with a full cube.
            return Math.min(b.m_82362_(), Math.min(b.m_82376_(), b.m_82385_())) >= 1.0 - 1.0E-7;
        }

        /** getMapColor */
        public MapColor m_284242_(BlockGetter level, BlockPos pos) { return f_61112_.props().mapColor; }

        /** getSoundType */
        public SoundType m_60827_() { return f_61112_.props().soundType; }

        /** getDestroySpeed */
        public float m_60800_(BlockGetter level, BlockPos pos) { return f_61112_.props().destroyTime; }

        /** getLightEmission */
        public int m_60791_() { return f_61112_.props().lightEmission.applyAsInt(m_7160_()); }

        /** getFluidState */
        public FluidState m_60819_() { return f_61112_.m_5888_(m_7160_()); }

        /** hasBlockEntity */
        public boolean m_155947_() { return f_61112_ instanceof net.minecraft.world.level.block.EntityBlock; }

        /** getRenderShape */
        public RenderShape m_60799_() { return f_61112_.m_7514_(m_7160_()); }

        /** getShape(level, pos), getShape(level, pos, ctx) */
        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return m_60651_(level, pos, CollisionContext.m_82749_()); }
        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return f_61112_.m_5940_(m_7160_(), level, pos, ctx); }

        /** getCollisionShape(level, pos), getCollisionShape(level, pos, ctx) */
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60742_(level, pos, CollisionContext.m_82749_()); }
        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return f_61112_.m_5939_(m_7160_(), level, pos, ctx); }

        /** getOcclusionShape */
        public VoxelShape m_60768_(BlockGetter level, BlockPos pos) { return f_61112_.m_7952_(m_7160_(), level, pos); }

        /** isFaceSturdy(level, pos, face): the collision shape fills that face */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
            // This stub ignores the face, so any shape whose bounding box spans the cube passes
            // for every face; Minecraft tests only the block's support shape on that face.
            VoxelShape s = m_60812_(level, pos);
            if (s.m_83281_()) return false;
            var b = s.m_83215_();
            return b.f_82288_ <= 1.0E-7 && b.f_82289_ <= 1.0E-7 && b.f_82290_ <= 1.0E-7
                    && b.f_82291_ >= 1 - 1.0E-7 && b.f_82292_ >= 1 - 1.0E-7 && b.f_82293_ >= 1 - 1.0E-7;
        }

        /** isPathfindable */
        public boolean m_60647_(BlockGetter level, BlockPos pos, PathComputationType type) {
            return f_61112_.m_7357_(m_7160_(), level, pos, type);
        }

        /** use */
        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return f_61112_.m_6227_(m_7160_(), level, hit.m_82425_(), player, hand, hit);
        }

        /** onPlace */
        public void m_60696_(Level level, BlockPos pos, BlockState old, boolean moving) {
            f_61112_.m_6807_(m_7160_(), level, pos, old, moving);
        }

        /** onRemove */
        public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean moving) {
            f_61112_.m_6810_(m_7160_(), level, pos, newState, moving);
        }
    }
}
