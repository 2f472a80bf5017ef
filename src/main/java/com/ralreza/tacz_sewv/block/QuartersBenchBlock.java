/*
 * The bench anchors a FOB at its own position. On the server, placing it registers and validates a
 * FOB owned by the placing player, or removes the bench again if that player already owns one.
 * Using it opens the command GUI for the owner, and replacing it with another block removes the
 * FOB stored at that position.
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
 * Quarters bench. Placing it founds a FOB for the placer ({@link FobManager#addFob}),
 * unless the placer already owns one. Right-click opens the FOB command GUI for the
 * owner; breaking it removes the FOB.
 */
public class QuartersBenchBlock extends AbstractFobDecorBlock {

    public QuartersBenchBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60913_(3.5F, 6.0F)
                .m_60918_(SoundType.f_56743_)
                .m_60999_()
                .m_60955_()
                .m_60960_((s, g, p) -> false)
                .m_60971_((s, g, p) -> false));
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // FOB bookkeeping is server-side only, so the client does nothing on placement.
        if (level.m_5776_()) return;
        // Placers that are not server players, including a null placer, leave the bench standing
        // with no FOB registered.
        if (!(placer instanceof ServerPlayer sp)) return;
        ServerLevel sl = (ServerLevel) level;
        FobManager mgr = FobManager.get(sl);
        // One FOB per owner: a player who already owns one gets the bench removed again.
        var existing = mgr.getFobForOwner(sp.m_20148_());
        if (existing != null) {
            // The bench is destroyed again before addFob runs, so nothing is ever registered at
            // this position for a second FOB.
            level.m_46961_(pos, false);
            FobManager.denyPlacement(sp, "message.tacz_sewv.fob.already_owned");
            return;
        }
        // The FOB is keyed by the bench position and owned by the placer; validate then runs on
        // the same position once the entry exists.
        mgr.addFob(pos, sp.m_20148_(), level);
        mgr.validate(pos, level);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                  InteractionHand hand, BlockHitResult hit) {
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        // Unlike the parking field's lookup by containment, getFob uses the exact bench position,
        // which is the key that addFob stored.
        FobInstance fob = FobManager.get((ServerLevel) level).getFob(pos);
        // Non-owners, and benches with no FOB (for example after a rejected placement), get FAIL.
        if (fob == null || !sp.m_20148_().equals(fob.owner)) return InteractionResult.FAIL;
        FobNetworking.openCommandGui(sp, pos);
        return InteractionResult.CONSUME;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every state gets a FobDecorBlockEntity.
        return new FobDecorBlockEntity(pos, state);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The removal runs only on the server and only when the block becomes a different block,
        // so state changes of the bench itself keep the FOB.
        if (!state.m_60713_(newState.m_60734_()) && !level.m_5776_()) {
            // Bench gone: remove the FOB it anchored.
            FobManager.get((ServerLevel) level).removeFob(pos, (ServerLevel) level);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
