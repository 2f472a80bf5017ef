/*
 * A FOB sub-block that registers itself with FobSubBlock under the tag "parking" when placed and
 * unregisters when it is replaced by a different block. On the server, right-clicking finds the
 * FOB containing the position and opens the parking GUI only for that FOB's owner. Every state
 * carries a FobDecorBlockEntity.
 */
package com.ralreza.tacz_sewv.block;

import com.ralreza.tacz_sewv.fob.FobInstance;
import com.ralreza.tacz_sewv.fob.FobManager;
import com.ralreza.tacz_sewv.fob.FobNetworking;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

/**
 * FOB parking field. Right-click opens the parking GUI for the owner of the
 * FOB the block stands in.
 */
public class ParkingFieldBlock extends AbstractFobDecorBlock {

    public ParkingFieldBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_60913_(2.5F, 6.0F)
                .m_60918_(SoundType.f_56742_)
                .m_60955_()
                .m_60960_((s, g, p) -> false)
                .m_60971_((s, g, p) -> false));
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // There is no side check here, so both sides pass the level, position and placer straight
        // through; the placer may be null.
        FobSubBlock.onSubPlaced(level, pos, "parking", placer);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                  InteractionHand hand, BlockHitResult hit) {
        // The client always reports SUCCESS and does nothing else; the server decides the outcome.
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        // The cast to ServerLevel depends on the client check above having returned first; the
        // lookup finds the FOB that contains pos.
        FobInstance fob = FobManager.get((ServerLevel) level).getFobAt(pos, level);
        // Returns FAIL both when no FOB contains the block and when the player's m_20148_ value
        // differs from fob.owner.
        if (fob == null || !sp.m_20148_().equals(fob.owner)) return InteractionResult.FAIL;
        FobNetworking.openParkingGui(sp, pos);
        return InteractionResult.CONSUME;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every state gets a block entity, whatever its properties.
        return new FobDecorBlockEntity(pos, state);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // A state change within the same block does not count; only a replacement by another block
        // unregisters, and this runs on both sides.
        if (!state.m_60713_(newState.m_60734_())) {
            FobSubBlock.onSubRemoved(level, pos);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
