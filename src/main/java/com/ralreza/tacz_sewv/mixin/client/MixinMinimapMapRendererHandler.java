/*
 * Lets other code read four private projection values of the minimap element renderer through
 * IMinimapProjectionView. Each method returns its shadowed field as it stands at call time, and
 * nothing is cached or written.
 */
package com.ralreza.tacz_sewv.mixin.client;

import com.ralreza.tacz_sewv.bridge.IMinimapProjectionView;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import xaero.hud.minimap.element.render.map.MinimapElementMapRendererHandler;

/**
 * Exposes the minimap element renderer's projection fields through {@link IMinimapProjectionView}.
 */
@Mixin(value = MinimapElementMapRendererHandler.class, remap = false)
public abstract class MixinMinimapMapRendererHandler implements IMinimapProjectionView {

	@Shadow
	private double ps;

	@Shadow
	private double pc;

	@Shadow
	private double zoom;

	@Shadow
	private float halfWView;

	@Override
	public double sewv$ps() {
		return this.ps;
	}

	@Override
	public double sewv$pc() {
		return this.pc;
	}

	@Override
	public double sewv$zoom() {
		return this.zoom;
	}

	/**
	 * The interface method is named halfView but returns the halfWView field.
	 */
	@Override
	public float sewv$halfView() {
		return this.halfWView;
	}
}
