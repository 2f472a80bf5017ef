/*
 * Makes the tripod shield block passable in one direction by overriding its collision shape. When
 * TripodCompat.passesShield lets the colliding entity through at this block position, the hook
 * cancels the method at its start and returns an empty shape; otherwise the block computes its own
 * shape as usual.
 */
package com.ralreza.tacz_sewv.mixin.tripod;

import com.ralreza.tacz_sewv.compat.TripodCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes the tripod shield block one-way for movers: hooks getCollisionShape
 * (SRG m_5939_) and returns an empty shape whenever
 * {@link TripodCompat#passesShield} lets the colliding entity through at this position.
 */
@Pseudo
@Mixin(targets = "com.xiaoxiang.tripod.shield.TripodShieldBlock", remap = false)
public abstract class MixinTripodShieldBlock {

    /**
     * Both the readable name and the SRG name are listed, so the hook can bind in either naming
     * environment; remap is off, so neither name goes through a mapping lookup.
     */
    @Inject(method = {"getCollisionShape", "m_5939_"},
            at = @At("HEAD"), cancellable = true, remap = false)
    private void tacz_sewv$oneWayForAi(BlockState state, BlockGetter level, BlockPos pos,
                                       CollisionContext context,
                                       CallbackInfoReturnable<VoxelShape> cir) {
        // Only entity collision contexts are checked; any other context keeps the block's normal
        // shape.
        if (context instanceof EntityCollisionContext ec
                && TripodCompat.passesShield(ec.m_193113_(), pos)) {
            // The empty shape applies only to this one collision query; the next query is decided
            // afresh.
            cir.setReturnValue(Shapes.m_83040_());
        }
    }
}
