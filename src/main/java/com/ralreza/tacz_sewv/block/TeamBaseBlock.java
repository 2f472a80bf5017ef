/*
 * Defines the team-base invasion block: it carries an INVISIBLE state property that switches its
 * render shape, creates a TeamBaseBlockEntity, and gives that entity a server-only ticker. On the
 * server, using the block lets permitted players open the team base editor for its block entity.
 * Replacing the block with a different block removes its position from the level's InvasionLayout.
 */
package com.ralreza.tacz_sewv.block;

import com.ralreza.tacz_sewv.init.ModBlockEntities;
import com.ralreza.tacz_sewv.invasion.InvasionBlockEditor;
import com.ralreza.tacz_sewv.invasion.InvasionLayout;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Team-base invasion node. Right-clicking it opens the team base editor for players allowed to
 * edit; it can be rendered invisible via its block state. Destroying it clears its layout
 * registration.
 */
public class TeamBaseBlock extends InvasionNodeBlock {
    public TeamBaseBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283743_)
                .m_60913_(3.0f, 3600000.0f)
                .m_60918_(SoundType.f_56743_)
                .m_60999_());
        // The default state must set INVISIBLE, so a freshly placed block renders normally; this
        // relies on the property being registered in the state builder below.
        m_49959_(f_49792_.m_61090_().m_61124_(InvasionBlockProps.INVISIBLE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Without registering INVISIBLE here, the default-state call in the constructor and the
        // render-shape lookup would have no property to read.
        builder.m_61104_(InvasionBlockProps.INVISIBLE);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client reports success without acting; the permission check and the editor opening
        // happen only on the server.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // Players who may not edit are denied and the interaction is consumed, so no further
            // handling follows.
            if (!InvasionBlockEditor.mayEdit(serverPlayer)) {
                InvasionBlockEditor.deny(serverPlayer);
                return InteractionResult.CONSUME;
            }
            // If the position holds no TeamBaseBlockEntity, control falls through to PASS.
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof TeamBaseBlockEntity teamBase) {
                InvasionBlockEditor.openTeamBase(serverPlayer, teamBase);
                return InteractionResult.CONSUME;
            }
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // State-only changes keep the same block, for example toggling INVISIBLE, so they leave
        // the layout registration intact; only replacement by another block on a server level
        // forgets the base.
        if (!oldState.m_60713_(newState.m_60734_()) && level instanceof ServerLevel serverLevel) {
            InvasionLayout.get(serverLevel).forgetTeamBase(pos);
        }
        // The superclass cleanup still runs after the layout entry is removed.
        super.m_6810_(oldState, level, pos, newState, isMoving);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TeamBaseBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return state.m_61143_(InvasionBlockProps.INVISIBLE) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                   BlockEntityType<T> blockEntityType) {
        // Client levels get no ticker, and the server ticker is bound only to the TEAM_BASE entity
        // type.
        return level.f_46443_ ? null : m_152132_(blockEntityType, ModBlockEntities.TEAM_BASE.get(),
                (tickLevel, tickPos, tickState, blockEntity) ->
                        TeamBaseBlockEntity.serverTick(tickLevel, tickPos, tickState, blockEntity));
    }
}
