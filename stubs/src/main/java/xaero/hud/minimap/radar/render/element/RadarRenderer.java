// Stand-in for the Xaero minimap mod's RadarRenderer (not served by any registry).
package xaero.hud.minimap.radar.render.element;

import java.util.Iterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;
import xaero.hud.minimap.element.render.MinimapElementReader;
import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.MinimapElementRenderLocation;
import xaero.hud.minimap.element.render.MinimapElementRenderProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderer;

/** The minimap radar: every entity of the client level except the viewer, drawn as a 3 px dot in the map. */
public class RadarRenderer extends MinimapElementRenderer<Entity, RadarRenderer.Context> {
    /** The radar dot colour. */
    public static final int DOT = 0xFFE0E040;

    /** One pass's entity iterator. */
    public static final class Context {
        Iterator<Entity> entities;
    }

    public RadarRenderer() {
        super(new Reader(), new Provider(), new Context());
    }

    @Override
    public boolean renderElement(Entity element, boolean highlighted, boolean outOfBounds, double optionalDepth,
            float optionalScale, double partialX, double partialY, MinimapElementRenderInfo info, GuiGraphics guiGraphics,
            MultiBufferSource.BufferSource buffers) {
        if (outOfBounds) return false;
        int x = (int) Math.round(partialX), y = (int) Math.round(partialY);
        guiGraphics.m_280509_(x - 1, y - 1, x + 2, y + 2, DOT);
        return true;
    }

    @Override
    public void preRender(MinimapElementRenderInfo info, MultiBufferSource.BufferSource buffers,
            MultiTextureRenderTypeRendererProvider provider) { }

    @Override
    public void postRender(MinimapElementRenderInfo info, MultiBufferSource.BufferSource buffers,
            MultiTextureRenderTypeRendererProvider provider) { }

    @Override
    public boolean shouldRender(MinimapElementRenderLocation location) {
        return location == MinimapElementRenderLocation.IN_MINIMAP;
    }

    @Override
    public int getOrder() { return 0; }

    static final class Provider extends MinimapElementRenderProvider<Entity, Context> {
        @Override
        public void begin(MinimapElementRenderLocation location, Context context) {
            Minecraft mc = Minecraft.m_91087_();
            context.entities = mc.f_91073_ == null ? java.util.Collections.emptyIterator() : mc.f_91073_.allEntities().iterator();
        }

        @Override
        public boolean hasNext(MinimapElementRenderLocation location, Context context) { return context.entities.hasNext(); }

        @Override
        public Entity getNext(MinimapElementRenderLocation location, Context context) { return context.entities.next(); }

        @Override
        public void end(MinimapElementRenderLocation location, Context context) { context.entities = null; }
    }

    static final class Reader extends MinimapElementReader<Entity, Context> {
        @Override
        public boolean isHidden(Entity element, Context context) { return element == Minecraft.m_91087_().m_91288_(); }

        @Override
        public double getCoordinateScale(Entity element, Context context, MinimapElementRenderInfo info) { return 1.0; }

        @Override
        public double getRenderX(Entity element, Context context, float partialTicks) { return element.m_20185_(); }

        @Override
        public double getRenderY(Entity element, Context context, float partialTicks) { return element.m_20186_(); }

        @Override
        public double getRenderZ(Entity element, Context context, float partialTicks) { return element.m_20189_(); }

        @Override
        public int getInteractionBoxLeft(Entity element, Context context, float partialTicks) { return -2; }

        @Override
        public int getInteractionBoxRight(Entity element, Context context, float partialTicks) { return 2; }

        @Override
        public int getInteractionBoxTop(Entity element, Context context, float partialTicks) { return -2; }

        @Override
        public int getInteractionBoxBottom(Entity element, Context context, float partialTicks) { return 2; }

        @Override
        public int getRenderBoxLeft(Entity element, Context context, float partialTicks) { return -1; }

        @Override
        public int getRenderBoxRight(Entity element, Context context, float partialTicks) { return 2; }

        @Override
        public int getRenderBoxTop(Entity element, Context context, float partialTicks) { return -1; }

        @Override
        public int getRenderBoxBottom(Entity element, Context context, float partialTicks) { return 2; }
    }
}
