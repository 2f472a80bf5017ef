package com.ralreza.tacz_sewv.block;

import com.ralreza.tacz_sewv.airport.HelipadClearance;
import com.ralreza.tacz_sewv.airport.HelipadTraffic;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketOpenHelipadGui;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.PacketDistributor;

/**
 * 3×3 helipad pad. Placing it builds the full 3×3 footprint; only the master
 * tile at the centre carries a {@link HelipadBlockEntity}.
 *
 * <p>Footprint coordinates are offsets relative to the master at the centre of
 * the 3×3. {@link Part} encodes this per block-state cell so any cell can
 * resolve its master without the block-entity.
 */
public class HelipadBlock extends BaseEntityBlock {

    /** Footprint cell — dx/dz are offsets from master centre. */
    public enum Part implements StringRepresentable {
        /**
         * Each offset is -1, 0 or 1 on x and z, and negative dz points north. masterOf relies on
         * every cell sitting exactly its dx/dz away from the master.
         */
        CENTER("center",  0,  0),
        N     ("n",       0, -1),
        NE    ("ne",      1, -1),
        E     ("e",       1,  0),
        SE    ("se",      1,  1),
        S     ("s",       0,  1),
        SW    ("sw",     -1,  1),
        W     ("w",      -1,  0),
        NW    ("nw",     -1, -1);

        private final String id;
        public final int dx, dz;
        Part(String id, int dx, int dz) { this.id = id; this.dx = dx; this.dz = dz; }
        @Override public String m_7912_() { return id; }
    }

    /**
     * Every footprint cell stores its own Part, so the master can be found from the block state
     * alone.
     */
    public static final EnumProperty<Part> PART = EnumProperty.m_61587_("part", Part.class);

    private static final VoxelShape PAD_SHAPE = Block.m_49796_(0, 0, 0, 16, 0.5, 16);

    public HelipadBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_60913_(1.0F, 6.0F)
                .m_60918_(SoundType.f_56742_)
                .m_60955_()
                .m_60960_((s, g, p) -> false)
                .m_60971_((s, g, p) -> false));
        // The default state is CENTER, so a plain instance of this block is a master.
        m_49959_(this.f_49792_.m_61090_().m_61124_(PART, Part.CENTER));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{PART});
    }

    /** Resolve a footprint cell tile to its master BlockPos using the part offsets. */
    public static BlockPos masterOf(BlockPos pos, BlockState state) {
        Part p = state.m_61143_(PART);
        return pos.m_7918_(-p.dx, 0, -p.dz);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return PAD_SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Only the centre part renders the model; the other 8 are invisible.
        return state.m_61143_(PART) == Part.CENTER
                ? RenderShape.MODEL
                : RenderShape.INVISIBLE;
    }

    /**
     * Only CENTER carries a block entity; the other eight cells return null and must reach it
     * through masterOf.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return state.m_61143_(PART) == Part.CENTER ? new HelipadBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The pad is placed only when every cell of the 3×3 footprint can be replaced.
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        for (Part part : Part.values()) {
            if (part == Part.CENTER) continue;
            if (!level.m_8055_(pos.m_7918_(part.dx, 0, part.dz)).m_60629_(ctx)) return null;
        }
        return super.m_5573_(ctx);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Only the server builds the footprint; on the client, placement adds no peers.
        if (level.f_46443_) return;
        // Fill out the rest of the 3×3 footprint with peer tiles. Each part
        // points back to the master via its own dx/dz.
        for (Part part : Part.values()) {
            if (part == Part.CENTER) continue;
            BlockPos target = pos.m_7918_(part.dx, 0, part.dz);
            level.m_7731_(target, state.m_61124_(PART, part), 3);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                  InteractionHand hand, BlockHitResult hit) {
        // The client reports success at once, and the server decides whether to send the GUI
        // packet.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        if (!(level instanceof ServerLevel sLevel)) return InteractionResult.PASS;

        BlockPos master = masterOf(pos, state);
        BlockEntity be = level.m_7702_(master);
        // Clicking any of the nine cells opens the master's GUI. If there is no HelipadBlockEntity
        // at the master, the click PASSes.
        if (!(be instanceof HelipadBlockEntity pad)) return InteractionResult.PASS;

        // Opens with clearance status NONE. Occupancy is checked at the master position, not at
        // the clicked cell.
        NetworkHandler.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> sp),
                PacketOpenHelipadGui.of(pad,
                        HelipadClearance.Status.NONE,
                        null,
                        HelipadTraffic.isOccupied(sLevel, master)));
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a change to a different block, and only on the server, takes the footprint down.
        // Same-block state changes leave it alone.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            // Resolve master regardless of which cell we're breaking, then remove the whole 3×3.
            BlockPos master = masterOf(pos, state);
            for (Part part : Part.values()) {
                BlockPos other = master.m_7918_(part.dx, 0, part.dz);
                if (other.equals(pos)) continue; // we're being removed already
                BlockState existing = level.m_8055_(other);
                // Only cells that are still this block with the expected part are removed, so
                // other blocks at those spots are left alone. Cells that have already been
                // replaced fail this check and are skipped.
                if (existing.m_60713_(this) && existing.m_61143_(PART) == part) {
                    // The flag is true only for CENTER, so of the neighbours only the master is
                    // destroyed with drops.
                    level.m_46961_(other, part == Part.CENTER);
                }
            }
        }
        // super runs on every path, including the client and same-block state changes.
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
