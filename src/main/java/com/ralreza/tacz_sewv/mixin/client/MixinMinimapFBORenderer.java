/*
 * Runs at the end of the minimap's framebuffer load and passes the renderer's element handler to
 * XaeroMinimapCompat, so marker overlays attach to whichever handler the minimap holds after each
 * load.
 */
package com.ralreza.tacz_sewv.mixin.client;

import com.ralreza.tacz_sewv.client.xaerominimap.XaeroMinimapCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.common.minimap.MinimapProcessor;
import xaero.common.minimap.render.MinimapFBORenderer;
import xaero.hud.minimap.element.render.map.MinimapElementMapRendererHandler;

/**
 * Re-binds the marker overlays to the minimap's {@link MinimapElementMapRendererHandler}
 * each time {@code loadFrameBuffer} finishes.
 */
@Mixin(value = MinimapFBORenderer.class, remap = false)
public abstract class MixinMinimapFBORenderer {

	/**
	 * This is a private field of the target class, read through the shadow. It may still be null
	 * when the hook runs.
	 */
	@Shadow
	private MinimapElementMapRendererHandler minimapElementMapRendererHandler;

	/**
	 * TAIL places the call after the body of loadFrameBuffer, so any handler assigned there is
	 * already in place.
	 */
	@Inject(method = "loadFrameBuffer", at = @At("TAIL"))
	private void tacz_sewv$hangMarkers(MinimapProcessor minimapProcessor, CallbackInfo ci) {
		// With no handler there is nothing to bind, so binding waits for a later load.
		if (minimapElementMapRendererHandler != null) {
			XaeroMinimapCompat.bind(minimapElementMapRendererHandler);
		}
	}
}
