// Stand-in for the Xaero minimap mod's MinimapElementRenderer (not served by any registry).
package xaero.hud.minimap.element.render;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;

/** Draws one kind of element on the minimap: a reader, a provider and a per-pass context. */
public abstract class MinimapElementRenderer<E, C> {
    protected final MinimapElementReader<E, C> elementReader;
    protected final MinimapElementRenderProvider<E, C> elementProvider;
    protected final C context;

    protected MinimapElementRenderer(MinimapElementReader<E, C> elementReader, MinimapElementRenderProvider<E, C> elementProvider, C context) {
        this.elementReader = elementReader;
        this.elementProvider = elementProvider;
        this.context = context;
    }

    public MinimapElementReader<E, C> getElementReader() { return elementReader; }
    public MinimapElementRenderProvider<E, C> getElementProvider() { return elementProvider; }
    public C getContext() { return context; }

    /** Draws one element at (partialX, partialY) of the map; returns whether it drew. */
    public abstract boolean renderElement(E element, boolean highlighted, boolean outOfBounds, double optionalDepth,
            float optionalScale, double partialX, double partialY, MinimapElementRenderInfo info, GuiGraphics guiGraphics,
            MultiBufferSource.BufferSource buffers);

    public abstract void preRender(MinimapElementRenderInfo info, MultiBufferSource.BufferSource buffers,
            MultiTextureRenderTypeRendererProvider provider);

    public abstract void postRender(MinimapElementRenderInfo info, MultiBufferSource.BufferSource buffers,
            MultiTextureRenderTypeRendererProvider provider);

    public abstract boolean shouldRender(MinimapElementRenderLocation location);

    /** Renderers draw in increasing order. */
    public abstract int getOrder();
}
