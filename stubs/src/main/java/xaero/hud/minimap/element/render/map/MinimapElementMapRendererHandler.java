// Stand-in for the Xaero minimap mod's MinimapElementMapRendererHandler (not served by any registry).
package xaero.hud.minimap.element.render.map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.MinimapElementRenderLocation;
import xaero.hud.minimap.element.render.MinimapElementRendererHandler;

/**
 * The in-map handler: projects world offsets onto the rotated, zoomed minimap (sine/cosine of the
 * map rotation {@code ps}/{@code pc}, {@code zoom} pixels per block, half view width {@code halfWView}).
 */
public class MinimapElementMapRendererHandler extends MinimapElementRendererHandler {
    private double ps;
    private double pc = 1.0;
    private double zoom = 1.0;
    private float halfWView = 100f;

    /** One frame of the minimap: rotation (degrees, map turned so the player's heading is up unless locked north), zoom and size. */
    public void renderMap(GuiGraphics guiGraphics, MinimapElementRenderInfo info, float angleDeg, double zoom, int size,
            MultiBufferSource.BufferSource buffers) {
        double a = Math.toRadians(angleDeg);
        this.ps = Math.sin(a);
        this.pc = Math.cos(a);
        this.zoom = zoom;
        this.halfWView = size / 2f;
        render(MinimapElementRenderLocation.IN_MINIMAP, info, guiGraphics, buffers);
    }

    @Override
    protected double[] project(double dx, double dz) {
        return new double[] {(dx * pc - dz * ps) * zoom, (dx * ps + dz * pc) * zoom};
    }

    @Override
    protected boolean outOfBounds(double x, double y) {
        return Math.abs(x) > halfWView || Math.abs(y) > halfWView;
    }
}
