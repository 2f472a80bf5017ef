/*
 * Ties the block to a ZoneBeaconBlockEntity for its whole life: the entity is created with the
 * block, takes the placer's UUID as owner, is checked with mayEdit before its menu opens, and gets
 * a ticker. Each of these steps returns early on the client or hands it no ticker, so ownership,
 * menu opening and ticking happen only on the server.
 */
package com.ralreza.tacz_sewv.block;

import javax.annotation.Nullable;

import com.ralreza.tacz_sewv.init.ModBlockEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * FPAS zone beacon. The placer owns it; right-click opens its menu for whoever may edit it. The
 * server ticks its {@link ZoneBeaconBlockEntity}.
 */
public class ZoneBeaconBlock extends BaseEntityBlock {

    public ZoneBeaconBlock() {
        // Hardness 5 and blast resistance 6, metal sounds, the correct tool needed for drops, and
        // no occlusion, so neighbouring faces are still drawn around the animated model.
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60913_(5.0F, 6.0F)
                .m_60918_(SoundType.f_56743_)
                .m_60999_()
                .m_60955_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ZoneBeaconBlockEntity(pos, state);
    }

    /** The model is drawn by the beacon renderer. */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Only the server records the owner. With no placer entity, or no beacon entity at the
        // position, the beacon is left with no owner.
        if (!level.f_46443_ && placer != null && level.m_7702_(pos) instanceof ZoneBeaconBlockEntity be) {
            be.setOwner(placer.m_20148_());
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client reports success at once and does no work, because the edit check and the menu
        // opening happen on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // A non-server player, or a position whose block entity is not a beacon, passes the click
        // on unhandled.
        if (!(player instanceof ServerPlayer sp) || !(level.m_7702_(pos) instanceof ZoneBeaconBlockEntity be)) {
            return InteractionResult.PASS;
        }
        // A player who may not edit sees the red refusal on the action bar (the true flag), and
        // the click fails without opening anything.
        if (!be.mayEdit(sp)) {
            sp.m_5661_(Component.m_237115_("message.tacz_sewv.zone_beacon.not_owner").m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // The client menu finds the beacon from the position written here.
        NetworkHooks.openScreen(sp, be, buf -> buf.m_130064_(pos));
        return InteractionResult.CONSUME;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client. On the server, serverTick is returned only when the
        // requested type is the registered zone beacon type; any other type gets null.
        return level.f_46443_ ? null : m_152132_(type, ModBlockEntities.ZONE_BEACON.get(), ZoneBeaconBlockEntity::serverTick);
    }
}
