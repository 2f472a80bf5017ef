package com.ralreza.tacz_sewv.mixin.perf;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.client.perf.VehicleClientLod;
import com.ralreza.tacz_sewv.config.PerfFlags;

import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client-side level of detail for SBW vehicles: skips the client's self-move prediction where
 * {@link VehicleClientLod} says so, shortens interpolation for far non-local vehicles, throttles
 * far terrain checks and culls turret-turn sounds beyond the configured distance.
 * {@code require = 0} on every injector keeps a miss inert.
 */
@Mixin(value = VehicleEntity.class, remap = false)
public abstract class MixinVehicleClientSim {

	/** Interpolation steps a far, non-local vehicle is capped to after {@code lerpTo}. */
	private static final int FAR_INTERPOLATION_STEPS = 3;
	/** Far terrain checks run on one tick out of this many. */
	private static final int FAR_TERRAIN_STRIDE = 4;

	/**
	 * The far-lerp cap below writes this field directly.
	 */
	@Shadow(remap = false)
	private int interpolationSteps;

	/**
	 * remap = true because move is a game method whose name is remapped. terrainCompact below
	 * belongs to the vehicle mod and is not remapped.
	 */
	@Inject(method = "move", at = @At("HEAD"), cancellable = true, remap = true, require = 0)
	private void tacz_sewv$skipClientPrediction(MoverType type, Vec3 motion, CallbackInfo ci) {
		final VehicleEntity self = (VehicleEntity) (Object) this;
		// Only client-side moves of type SELF can be skipped, and every other move runs unchanged.
		if (!self.m_9236_().m_5776_() || type != MoverType.SELF) return;
		if (!VehicleClientLod.skipMove(self)) return;
		// drop vertical motion while the client move is skipped
		Vec3 delta = self.m_20184_();
		// Motion is rewritten only when vertical speed is nonzero, and horizontal motion is kept.
		if (delta.f_82480_ != 0.0) self.m_20334_(delta.f_82479_, 0.0, delta.f_82481_);
		ci.cancel();
	}

	@Inject(method = "lerpTo", at = @At("RETURN"), remap = true, require = 0)
	private void tacz_sewv$tightFarLerp(double x, double y, double z, float yRot, float xRot, int steps,
	                                    boolean teleport, CallbackInfo ci) {
		final VehicleEntity self = (VehicleEntity) (Object) this;
		if (!self.m_9236_().m_5776_() || VehicleClientLod.isLocal(self)) return;
		// For example, a far vehicle given 10 steps is capped to 3, while a request for 2 steps
		// stays at 2.
		if (this.interpolationSteps > FAR_INTERPOLATION_STEPS && VehicleClientLod.far(self))
			this.interpolationSteps = FAR_INTERPOLATION_STEPS;
	}

	@Inject(method = "terrainCompact", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
	private void tacz_sewv$throttleFarTerrain(List<Vec3> points, CallbackInfo ci) {
		final VehicleEntity self = (VehicleEntity) (Object) this;
		if (!self.m_9236_().m_5776_()) return;
		// every FAR_TERRAIN_STRIDE-th tick, staggered by entity id, runs the check as usual
		if ((self.f_19797_ + self.m_19879_()) % FAR_TERRAIN_STRIDE == 0) return;
		// Near or local vehicles still run the check on every tick.
		if (!VehicleClientLod.isLocal(self) && VehicleClientLod.far(self)) ci.cancel();
	}

	@Redirect(
			method = "turretTurnSound",
			at = @At(value = "INVOKE", remap = true,
					target = "Lnet/minecraft/world/level/Level;playLocalSound(DDDLnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FFZ)V"),
			remap = false, require = 0)
	private void tacz_sewv$cullFarTurnSound(Level level, double x, double y, double z,
			SoundEvent sound, SoundSource source,
			float volume, float pitch, boolean delayed) {
		// Sounds beyond the configured distance are dropped. All others play with the original
		// arguments.
		if (VehicleClientLod.beyondListener(x, y, z, PerfFlags.vehicleTurnSoundDistance())) return;
		level.m_7785_(x, y, z, sound, source, volume, pitch, delayed);
	}
}
