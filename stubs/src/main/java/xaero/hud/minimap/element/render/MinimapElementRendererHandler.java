// Stand-in for the Xaero minimap mod's MinimapElementRendererHandler (not served by any registry).
package xaero.hud.minimap.element.render;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;

/**
 * Runs element renderers for one location: each renderer that wants the location gets a pass
 * (preRender, every element its provider gives that its reader does not hide, postRender), in order.
 */
public class MinimapElementRendererHandler {
    private final List<MinimapElementRenderer<?, ?>> renderers = new ArrayList<>();
    private final MultiTextureRenderTypeRendererProvider multiTextureProvider = new MultiTextureRenderTypeRendererProvider();

    public void add(MinimapElementRenderer<?, ?> renderer) {
        renderers.add(renderer);
    }

    public List<MinimapElementRenderer<?, ?>> getRenderers() {
        return List.copyOf(renderers);
    }

    /** Map offset (x, y) of a world offset from the map centre; plain top-down, 1 pixel per block. */
    protected double[] project(double dx, double dz) {
        return new double[] {dx, dz};
    }

    /** Is a map offset off the visible map? Nothing is off the map unless a subclass says so. */
    protected boolean outOfBounds(double x, double y) {
        return false;
    }

    public void render(MinimapElementRenderLocation location, MinimapElementRenderInfo info, GuiGraphics guiGraphics,
            MultiBufferSource.BufferSource buffers) {
        List<MinimapElementRenderer<?, ?>> sorted = new ArrayList<>(renderers);
        sorted.sort(Comparator.comparingInt(MinimapElementRenderer::getOrder));
        for (MinimapElementRenderer<?, ?> r : sorted) {
            if (r.shouldRender(location)) pass(r, location, info, guiGraphics, buffers);
        }
    }

    private <E, C> void pass(MinimapElementRenderer<E, C> r, MinimapElementRenderLocation location, MinimapElementRenderInfo info,
            GuiGraphics guiGraphics, MultiBufferSource.BufferSource buffers) {
        C ctx = r.getContext();
        r.preRender(info, buffers, multiTextureProvider);
        r.getElementProvider().begin(location, ctx);
        while (r.getElementProvider().hasNext(location, ctx)) {
            E e = r.getElementProvider().getNext(location, ctx);
            MinimapElementReader<E, C> reader = r.getElementReader();
            if (reader.isHidden(e, ctx)) continue;
            double scale = reader.getCoordinateScale(e, ctx, info) / info.backgroundCoordinateScale;
            double dx = reader.getRenderX(e, ctx, info.partialTicks) / scale - info.renderPos.f_82479_;
            double dz = reader.getRenderZ(e, ctx, info.partialTicks) / scale - info.renderPos.f_82481_;
            double[] at = project(dx, dz);
            r.renderElement(e, false, outOfBounds(at[0], at[1]), 0.0, 1.0f, at[0], at[1], info, guiGraphics, buffers);
        }
        r.getElementProvider().end(location, ctx);
        r.postRender(info, buffers, multiTextureProvider);
    }
}
