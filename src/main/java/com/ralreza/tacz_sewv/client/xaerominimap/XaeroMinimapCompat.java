package com.ralreza.tacz_sewv.client.xaerominimap;

import com.ralreza.tacz_sewv.bridge.IMinimapProjectionView;
import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.client.map.MinimapMath;
import com.ralreza.tacz_sewv.config.ClientConfig;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

import xaero.common.HudMod;
import xaero.hud.minimap.Minimap;
import xaero.hud.minimap.element.render.MinimapElementRenderLocation;
import xaero.hud.minimap.element.render.MinimapElementRendererHandler;
import xaero.hud.minimap.element.render.map.MinimapElementMapRendererHandler;

/**
 * Hooks this mod's marker renderers into Xaero's Minimap.
 */
public final class XaeroMinimapCompat {

	/** The map renderer handler our renderers are currently attached to. */
	@Nullable private static MinimapElementMapRendererHandler hungOn;
	/** The over-minimap layer the edge pins were attached to. */
	@Nullable private static MinimapElementRendererHandler overHungOn;

	private XaeroMinimapCompat() {}

	public static void bind(MinimapElementMapRendererHandler inMap) {
		// The identity check means repeated bind calls add the renderers only once per handler. If
		// a different handler instance arrives, they are added to it too. The previous handler is
		// never detached.
		if (hungOn != inMap) {
			inMap.add(MinimapRenderers.OVERLAY);
			inMap.add(MinimapRenderers.HELIPADS);
			inMap.add(MinimapRenderers.FOB);
			inMap.add(MinimapRenderers.ZONES);
			inMap.add(MinimapRenderers.UNITS);
			hungOn = inMap;
		}
		// The off-map edge pips paint over the minimap, so they hang on the
		// over-minimap layer instead, attached once per handler instance.
		Minimap minimap =
				HudMod.INSTANCE == null ? null : HudMod.INSTANCE.getMinimap();
		if (minimap != null && overHungOn != minimap.getOverMapRendererHandler()) {
			minimap.getOverMapRendererHandler().add(MinimapRenderers.EDGE_PINS);
			overHungOn = minimap.getOverMapRendererHandler();
		}
	}

	/**
	 * The projection view onto the bound map handler, or {@code null} before
	 * {@link #bind} has run.
	 */
	@Nullable
	static IMinimapProjectionView projectionView() {
		// The cast relies on the bound handler also implementing IMinimapProjectionView. It is
		// null until the first bind.
		return (IMinimapProjectionView) hungOn;
	}

	/**
	 * The world-to-screen rotation the markers must match, in degrees, read from
	 * the current projection (see {@link MinimapMath#bearingOffsetDeg}).
	 *
	 * @return the offset, or 0 when no projection view is available
	 */
	static float bearingOffsetDeg() {
		IMinimapProjectionView view = projectionView();
		return view == null ? 0 : MinimapMath.bearingOffsetDeg(view.sewv$ps(), view.sewv$pc());
	}

	/**
	 * Whether Xaero's own radar icon should be hidden for this entity because it,
	 * or its root vehicle, already carries one of this mod's markers. Only applies
	 * in and over the minimap, and only when markers and the hide option are on.
	 */
	public static boolean hidesRadarFor(Entity entity, MinimapElementRenderLocation location) {
		// Any other location keeps Xaero's own radar icons.
		if (location != MinimapElementRenderLocation.IN_MINIMAP
				&& location != MinimapElementRenderLocation.OVER_MINIMAP) {
			return false;
		}
		if (!ClientConfig.minimapMarkersEnabled()
				|| !ClientConfig.MINIMAP_HIDE_RADAR_FOR_MARKED.get()) {
			return false;
		}
		// The second lookup covers passengers, hiding the icon of an entity whose root vehicle
		// carries the marker.
		return MapMarkers.isMarked(entity.m_19879_())
				|| MapMarkers.isMarked(entity.m_20201_().m_19879_());
	}
}
