// Stand-in for the Xaero minimap mod's Minimap (not served by any registry).
package xaero.hud.minimap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import xaero.common.minimap.MinimapProcessor;
import xaero.common.minimap.render.MinimapFBORenderer;
import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.MinimapElementRenderLocation;
import xaero.hud.minimap.element.render.MinimapElementRendererHandler;

/** The minimap HUD element: its processor, its frame-buffer renderer and the over-map element handler. */
public class Minimap {
    private final MinimapProcessor processor = new MinimapProcessor();
    private final MinimapFBORenderer fboRenderer = new MinimapFBORenderer();
    private final MinimapElementRendererHandler overMapRendererHandler = new MinimapElementRendererHandler();

    public MinimapProcessor getMinimapProcessor() { return processor; }
    public MinimapFBORenderer getMinimapFBORenderer() { return fboRenderer; }
    public MinimapElementRendererHandler getOverMapRendererHandler() { return overMapRendererHandler; }

    /** Draws the minimap around {@code centre} (the camera entity) for one HUD frame. */
    public void render(GuiGraphics guiGraphics, Entity centre, float partialTicks) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        MinimapElementRenderInfo in = new MinimapElementRenderInfo(MinimapElementRenderLocation.IN_MINIMAP,
                centre.m_9236_().m_46472_(), centre.m_20299_(partialTicks), partialTicks, 1.0);
        fboRenderer.renderMinimap(processor, guiGraphics, in, centre.m_146908_(), buffers);
        MinimapElementRenderInfo over = new MinimapElementRenderInfo(MinimapElementRenderLocation.OVER_MINIMAP,
                in.mapDimension, in.renderPos, partialTicks, 1.0);
        overMapRendererHandler.render(MinimapElementRenderLocation.OVER_MINIMAP, over, guiGraphics, buffers);
    }
}
