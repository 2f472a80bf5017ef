// Stand-in for the Xaero minimap mod's MinimapFBORenderer (not served by any registry).
package xaero.common.minimap.render;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import xaero.common.minimap.MinimapProcessor;
import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.map.MinimapElementMapRendererHandler;
import xaero.hud.minimap.radar.render.element.RadarRenderer;

/** Renders the minimap into its frame buffer; owns the in-map element handler built when the buffer loads. */
public class MinimapFBORenderer {
    private MinimapElementMapRendererHandler minimapElementMapRendererHandler;
    private boolean loaded;

    /** (Re)creates the frame buffer and the in-map element handler with the radar in it. */
    public void loadFrameBuffer(MinimapProcessor minimapProcessor) {
        minimapElementMapRendererHandler = new MinimapElementMapRendererHandler();
        minimapElementMapRendererHandler.add(new RadarRenderer());
        loaded = true;
    }

    public boolean isLoaded() { return loaded; }

    public MinimapElementMapRendererHandler getMinimapElementMapRendererHandler() { return minimapElementMapRendererHandler; }

    /** One minimap frame: the map turned by the player's heading (unless locked north), elements drawn on it. */
    public void renderMinimap(MinimapProcessor processor, GuiGraphics guiGraphics, MinimapElementRenderInfo info, float playerYaw,
            MultiBufferSource.BufferSource buffers) {
        if (!loaded) loadFrameBuffer(processor);
        float angle = processor.isLockedNorth() ? 0f : 180f - playerYaw;
        minimapElementMapRendererHandler.renderMap(guiGraphics, info, angle, processor.getZoom(), processor.getSize(), buffers);
    }
}
