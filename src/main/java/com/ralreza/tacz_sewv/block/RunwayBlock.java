/*
 * A tarmac block backed by a RunwayBlockEntity. On the server, right-clicking sends the clicking
 * player a PacketOpenAirportGui built from that entity. When the block is replaced by a different
 * block, AirportRegistry forgets its position. It renders as a normal model.
 */
package com.ralreza.tacz_sewv.block;

import com.ralreza.tacz_sewv.airport.AirportRegistry;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketOpenAirportGui;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.PacketDistributor;

/**
 * Runway tarmac backed by a {@link RunwayBlockEntity}. Right-click opens the
 * airport settings GUI; removing the block makes {@link AirportRegistry}
 * forget its position.
 */
public class RunwayBlock extends BaseEntityBlock {

    public RunwayBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283779_)
                .m_60913_(2.5F, 6.0F)
                .m_60918_(SoundType.f_56743_)
                .m_60999_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                  InteractionHand hand, BlockHitResult hit) {
        // The client reports SUCCESS without acting; the packet is sent only from the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        BlockEntity be = level.m_7702_(pos);
        // PASS when the position holds no RunwayBlockEntity, so no GUI opens without backing data.
        if (!(be instanceof RunwayBlockEntity rb)) return InteractionResult.PASS;
        // The PLAYER target sends the packet to the one player who clicked, not to everyone
        // nearby.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                PacketOpenAirportGui.open(rb));
        // CONSUME tells the server the click was handled.
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The pattern match limits this to the server and binds the ServerLevel the registry
        // lookup needs; a state change within the same block leaves the registry untouched.
        if (!state.m_60713_(newState.m_60734_()) && level instanceof ServerLevel sl) {
            AirportRegistry.get(sl).forget(pos);
        }
        // super runs after forget, so the registry is updated before the base removal handling.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every runway state gets its own block entity.
        return new RunwayBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock's default render shape is invisible, so this override is what makes the
        // model draw.
        return RenderShape.MODEL;
    }
}
