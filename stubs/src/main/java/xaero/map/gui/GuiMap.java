// Stand-in for the Xaero world map mod's GuiMap screen (not served by any registry).
package xaero.map.gui;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import xaero.map.MapProcessor;

/** The full-screen world map, centred on the camera entity; escape returns to the escape screen. */
public class GuiMap extends Screen {
    @Nullable private final Screen parent;
    @Nullable private final Screen escape;
    private final MapProcessor mapProcessor;
    private double cameraX;
    private double cameraZ;
    /** Zoom: framebuffer pixels per block (at GUI scale 2, one GUI pixel per block). */
    private double scale = 2.0;

    public GuiMap(@Nullable Screen parent, @Nullable Screen escape, MapProcessor mapProcessor, Entity player) {
        super(Component.m_237113_("World Map"));
        this.parent = parent;
        this.escape = escape;
        this.mapProcessor = mapProcessor;
        this.cameraX = player.m_20185_();
        this.cameraZ = player.m_20189_();
    }

    @Nullable public Screen getParent() { return parent; }
    public MapProcessor getMapProcessor() { return mapProcessor; }
    public double getCameraX() { return cameraX; }
    public double getCameraZ() { return cameraZ; }

    /** render: the map tiles (nothing drawn without a GPU), then the screen's widgets. */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** mouseClicked: the screen's widgets take the click first; the map itself keeps none. */
    @Override
    public boolean m_6375_(double x, double y, int button) {
        return super.m_6375_(x, y, button);
    }

    /** mouseScrolled: zooms in (up) or out by 1.2 per notch. */
    @Override
    public boolean m_6050_(double x, double y, double delta) {
        scale *= Math.pow(1.2, delta);
        return true;
    }

    /** Dragging pans the map: a GUI pixel is (GUI scale / scale) blocks. */
    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        double blocksPerPx = f_96541_.m_91268_().m_85449_() / scale;
        cameraX -= dx * blocksPerPx;
        cameraZ -= dy * blocksPerPx;
        return true;
    }

    /** removed: the map was closed or replaced by another screen. */
    @Override
    public void m_7861_() {
        super.m_7861_();
    }

    @Override
    public void m_7379_() {
        if (f_96541_ != null) f_96541_.m_91152_(escape);
    }
}
