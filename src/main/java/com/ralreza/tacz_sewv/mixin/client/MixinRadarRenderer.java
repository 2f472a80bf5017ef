/*
 * Hides Xaero's minimap radar icon for entities whose icon the compat class says to hide, leaving
 * every other entity to draw as usual.
 */
package com.ralreza.tacz_sewv.mixin.client;

import com.ralreza.tacz_sewv.client.xaerominimap.XaeroMinimapCompat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.radar.render.element.RadarRenderer;

/**
 * Skips Xaero's radar icon for an entity that already carries one of this mod's markers.
 */
@Mixin(value = RadarRenderer.class, remap = false)
public abstract class MixinRadarRenderer {

	/**
	 * The full descriptor pins this one renderElement overload, and cancellable lets the HEAD hook
	 * stop the method before Xaero draws anything.
	 */
	@Inject(method = "renderElement(Lnet/minecraft/world/entity/Entity;ZZDFDDLxaero/hud/minimap/element/render/MinimapElementRenderInfo;"
			+ "Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;)Z",
			at = @At("HEAD"), cancellable = true)
	private void tacz_sewv$hideMarked(Entity e, boolean highlighted, boolean outOfBounds, double optionalDepth,
			float optionalScale, double partialX, double partialY, MinimapElementRenderInfo info, GuiGraphics guiGraphics,
			MultiBufferSource.BufferSource buffers, CallbackInfoReturnable<Boolean> cir) {
		// The decision rests on the entity and the render location; when this is false the method
		// runs unchanged.
		if (XaeroMinimapCompat.hidesRadarFor(e, info.location)) {
			// Setting a return value cancels the method, so its drawing body is skipped for this
			// entity.
			cir.setReturnValue(false);
		}
	}
}
