/*
 * Defines the Xaero's Minimap element renderers that XaeroMinimapCompat attaches: a whole-map
 * overlay anchor, plus helipad, FOB, invasion-zone and vehicle-unit markers, all drawn inside the
 * minimap, and edge pips for own vehicles drawn over it. Each is a MinimapMarkerRenderer built
 * from an anonymous Spec. The Spec supplies the elements to draw, each element's dimension and
 * world position, a display name and a paint step that returns true only when it drew something.
 * Every step reads the per-frame Ctx for the render position, partial ticks, style and map
 * dimension. The overlay and edge-pin renderers also need the projection view, which stays null
 * until XaeroMinimapCompat.bind has run, so they draw nothing before then.
 */
package com.ralreza.tacz_sewv.client.xaerominimap;

import com.ralreza.tacz_sewv.bridge.IMinimapProjectionView;
import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.client.invasion.InvasionHudClient;
import com.ralreza.tacz_sewv.client.map.MapOverlayPainter;
import com.ralreza.tacz_sewv.client.map.MarkerMotion;
import com.ralreza.tacz_sewv.client.map.MinimapMath;
import com.ralreza.tacz_sewv.client.map.RotatedMapProjection;
import com.ralreza.tacz_sewv.client.map.SiteMarkerPainter;
import com.ralreza.tacz_sewv.client.map.VehicleMarkerPainter;
import com.ralreza.tacz_sewv.client.map.ZoneMarkerPainter;
import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.map.FobMarker;
import com.ralreza.tacz_sewv.map.HelipadMarker;
import com.ralreza.tacz_sewv.map.InvasionZoneMarker;
import com.ralreza.tacz_sewv.map.VehicleMarker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.hud.minimap.element.render.MinimapElementRenderLocation;

/**
 * Xaero's Minimap element renderers - one per marker class, plus a single
 * whole-map overlays renderer and the over-minimap edge pins.
 */
final class MinimapRenderers {

	/**
	 * Shared render location for every renderer here except EDGE_PINS, which uses OVER_MINIMAP.
	 */
	private static final MinimapElementRenderLocation IN = MinimapElementRenderLocation.IN_MINIMAP;

	private MinimapRenderers() {}

	/**
	 * A single Anchor element placed exactly at ctx.renderPos stands in for the whole overlay
	 * layer, so this renderer's paint runs once per frame.
	 */
	static final MinimapMarkerRenderer<Anchor> OVERLAY = new MinimapMarkerRenderer<>(new MinimapMarkerRenderer.Spec<>(
			IN, 240, 0) {
		@Override Iterable<Anchor> elements() { return List.of(Anchor.INSTANCE); }
		@Override ResourceKey<Level> dimension(Anchor element) { return null; } // the overlays span every dimension
		@Override double x(Anchor element, MinimapMarkerRenderer.Ctx ctx) { return ctx.renderPos.f_82479_; }
		@Override double y(Anchor element, MinimapMarkerRenderer.Ctx ctx) { return ctx.renderPos.f_82480_; }
		@Override double z(Anchor element, MinimapMarkerRenderer.Ctx ctx) { return ctx.renderPos.f_82481_; }

		@Override
		boolean paint(GuiGraphics guiGraphics, Anchor element, boolean outOfBounds, MinimapMarkerRenderer.Ctx ctx) {
			IMinimapProjectionView view = XaeroMinimapCompat.projectionView();
			if (view == null || ctx.mapDimension == null) return false; // not hooked yet
			// The projection is rebuilt on every paint from the view's current ps, pc, zoom and
			// halfView, centred on the render position's x and z. The y coordinate plays no part
			// in it.
			RotatedMapProjection project = new RotatedMapProjection(view.sewv$ps(), view.sewv$pc(),
					view.sewv$zoom(), ctx.renderPos.f_82479_, ctx.renderPos.f_82481_, view.sewv$halfView());
			MapOverlayPainter.drawAll(guiGraphics, project, ctx.mapDimension, true);
			return true;
		}

		@Override String name(Anchor element) { return "Overlays"; }
		// Read from client config on each call, so toggling the option takes effect without
		// re-registering.
		@Override boolean enabled() { return ClientConfig.MINIMAP_SHOW_OVERLAYS.get(); }
	});

	static final MinimapMarkerRenderer<HelipadMarker> HELIPADS = new MinimapMarkerRenderer<>(
			new MinimapMarkerRenderer.Spec<>(IN, 250, 20) {
				@Override Iterable<HelipadMarker> elements() { return MapMarkers.helipads(); }
				@Override ResourceKey<Level> dimension(HelipadMarker element) { return element.dimension(); }
				@Override double x(HelipadMarker element, MinimapMarkerRenderer.Ctx ctx) { return element.x(); }
				@Override double y(HelipadMarker element, MinimapMarkerRenderer.Ctx ctx) { return element.y(); }
				@Override double z(HelipadMarker element, MinimapMarkerRenderer.Ctx ctx) { return element.z(); }

				@Override
				boolean paint(GuiGraphics guiGraphics, HelipadMarker element, boolean outOfBounds,
						MinimapMarkerRenderer.Ctx ctx) {
					// Off-map markers are skipped here. In this class only EDGE_PINS draws
					// anything for out-of-bounds elements.
					if (outOfBounds) return false;
					SiteMarkerPainter.paintHelipad(guiGraphics, false, ctx.style);
					return true;
				}

				@Override String name(HelipadMarker element) { return "Helipad"; }
				// Calls the same texture preparation as FOB, since both are painted by
				// SiteMarkerPainter.
				@Override void prepare() { SiteMarkerPainter.prepareTextures(); }
			});

	static final MinimapMarkerRenderer<FobMarker> FOB = new MinimapMarkerRenderer<>(
			new MinimapMarkerRenderer.Spec<>(IN, 251, 20) {
				@Override Iterable<FobMarker> elements() {
					FobMarker fob = MapMarkers.fobMarker();
					// MapMarkers.fobMarker() may return null, and mapping that to an empty list
					// makes the renderer draw nothing.
					return fob == null ? List.of() : List.of(fob);
				}

				@Override ResourceKey<Level> dimension(FobMarker element) { return element.dimension(); }
				@Override double x(FobMarker element, MinimapMarkerRenderer.Ctx ctx) { return element.x(); }
				@Override double y(FobMarker element, MinimapMarkerRenderer.Ctx ctx) { return element.y(); }
				@Override double z(FobMarker element, MinimapMarkerRenderer.Ctx ctx) { return element.z(); }

				@Override
				boolean paint(GuiGraphics guiGraphics, FobMarker element, boolean outOfBounds,
						MinimapMarkerRenderer.Ctx ctx) {
					if (outOfBounds) return false;
					SiteMarkerPainter.paintFob(guiGraphics, element, false, ctx.style);
					return true;
				}

				@Override String name(FobMarker element) { return "FOB"; }
				@Override void prepare() { SiteMarkerPainter.prepareTextures(); }
			});

	static final MinimapMarkerRenderer<InvasionZoneMarker> ZONES = new MinimapMarkerRenderer<>(
			new MinimapMarkerRenderer.Spec<>(IN, 295, 22) {
				@Override Iterable<InvasionZoneMarker> elements() { return ZoneMarkerPainter.markers(); }
				@Override ResourceKey<Level> dimension(InvasionZoneMarker element) {
					// Zone markers carry no dimension of their own, so each is attributed to the
					// client's current level, or to null when no level is loaded.
					Minecraft mc = Minecraft.m_91087_();
					return mc.f_91073_ == null ? null : mc.f_91073_.m_46472_();
				}

				@Override double x(InvasionZoneMarker element, MinimapMarkerRenderer.Ctx ctx) { return element.x(); }
				@Override double y(InvasionZoneMarker element, MinimapMarkerRenderer.Ctx ctx) { return element.y(); }
				@Override double z(InvasionZoneMarker element, MinimapMarkerRenderer.Ctx ctx) { return element.z(); }

				@Override
				boolean paint(GuiGraphics guiGraphics, InvasionZoneMarker element, boolean outOfBounds,
						MinimapMarkerRenderer.Ctx ctx) {
					if (outOfBounds) return false;
					ZoneMarkerPainter.paint(guiGraphics, element, false, ctx.style);
					return true;
				}

				@Override String name(InvasionZoneMarker element) {
					// The label depends only on isBase, so every non-base zone reads "Capture
					// Point".
					return element.isBase() ? "Team Base" : "Capture Point";
				}

				// Zones are drawn only while InvasionHudClient reports an active invasion.
				@Override boolean enabled() { return InvasionHudClient.isActive(); }
			});

	static final MinimapMarkerRenderer<VehicleMarker> UNITS = new MinimapMarkerRenderer<>(
			new MinimapMarkerRenderer.Spec<>(IN, 300, 28) {
				@Override Iterable<VehicleMarker> elements() { return MapMarkers.markers(); }
				@Override ResourceKey<Level> dimension(VehicleMarker element) { return element.dimension(); }
				// Unit positions come from MarkerMotion at the frame's partialTicks, not from the
				// marker's stored coordinates.
				@Override double x(VehicleMarker element, MinimapMarkerRenderer.Ctx ctx) {
					return MarkerMotion.x(element, ctx.partialTicks);
				}

				@Override double y(VehicleMarker element, MinimapMarkerRenderer.Ctx ctx) {
					return MarkerMotion.y(element, ctx.partialTicks);
				}

				@Override double z(VehicleMarker element, MinimapMarkerRenderer.Ctx ctx) {
					return MarkerMotion.z(element, ctx.partialTicks);
				}

				@Override
				boolean paint(GuiGraphics guiGraphics, VehicleMarker element, boolean outOfBounds,
						MinimapMarkerRenderer.Ctx ctx) {
					if (outOfBounds) return false;
					// The heading uses the same partialTicks as the position. ctx.bearingOffsetDeg
					// is passed along so the icon's rotation matches the map's world-to-screen
					// rotation.
					VehicleMarkerPainter.paint(guiGraphics, element, MarkerMotion.yaw(element, ctx.partialTicks),
							false, ctx.style, ctx.bearingOffsetDeg);
					return true;
				}

				// The displayed name is the enum constant name of the vehicle kind.
				@Override String name(VehicleMarker element) { return element.kind().name(); }
				@Override void prepare() { VehicleMarkerPainter.prepareTextures(); }
			});

	/**
	 * Edge pips for off-map own units, painted over the minimap.
	 */
	static final MinimapMarkerRenderer<VehicleMarker> EDGE_PINS = new MinimapMarkerRenderer<>(
			new MinimapMarkerRenderer.Spec<>(MinimapElementRenderLocation.OVER_MINIMAP, 300, 8) {
				// Builds a new list on every call, keeping only markers with OWN allegiance; other
				// allegiances never get edge pips.
				@Override Iterable<VehicleMarker> elements() {
					List<VehicleMarker> own = new ArrayList<>();
					for (VehicleMarker m : MapMarkers.markers()) {
						if (m.allegiance() == VehicleMarker.Allegiance.OWN) own.add(m);
					}
					return own;
				}

				@Override ResourceKey<Level> dimension(VehicleMarker element) { return element.dimension(); }
				@Override double x(VehicleMarker element, MinimapMarkerRenderer.Ctx ctx) {
					return MarkerMotion.x(element, ctx.partialTicks);
				}

				@Override double y(VehicleMarker element, MinimapMarkerRenderer.Ctx ctx) {
					return MarkerMotion.y(element, ctx.partialTicks);
				}

				@Override double z(VehicleMarker element, MinimapMarkerRenderer.Ctx ctx) {
					return MarkerMotion.z(element, ctx.partialTicks);
				}

				@Override
				boolean paint(GuiGraphics guiGraphics, VehicleMarker element, boolean outOfBounds,
						MinimapMarkerRenderer.Ctx ctx) {
					if (!outOfBounds) return false; // on-map units paint in IN_MINIMAP
					IMinimapProjectionView view = XaeroMinimapCompat.projectionView();
					// With no bound map handler, there is no rotation to project with, so nothing
					// is drawn.
					if (view == null) return false;
					// These go through this spec's own x and z, so the pip follows the same
					// MarkerMotion position as the in-map unit icon.
					double worldX = x(element, ctx);
					double worldZ = z(element, ctx);
					// The offset from the render position is projected at a fixed factor of 1.0,
					// not at the view's zoom. The same offset goes to projectX, and its projectY
					// result goes into guiY.
					double guiX = MinimapMath.projectX(view.sewv$ps(), view.sewv$pc(), 1.0,
							worldX - ctx.renderPos.f_82479_, worldZ - ctx.renderPos.f_82481_);
					double guiY = MinimapMath.projectY(view.sewv$ps(), view.sewv$pc(), 1.0,
							worldX - ctx.renderPos.f_82479_, worldZ - ctx.renderPos.f_82481_);
					// The pip receives the projected offset along with the style's scale.
					VehicleMarkerPainter.paintEdgePip(guiGraphics, element, guiX, guiY, ctx.style.scale());
					return true;
				}

				@Override String name(VehicleMarker element) { return element.kind().name(); }
				// Edge pins have their own config toggle, independent of the overlay toggle.
				@Override boolean enabled() { return ClientConfig.MINIMAP_EDGE_PINS.get(); }
			});

	/** The single anchor element for the whole-map overlays renderer. */
	enum Anchor {
		/**
		 * The only constant; OVERLAY's elements() returns it as a one-item list.
		 */
		INSTANCE
	}
}
