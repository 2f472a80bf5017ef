// Stand-in for the Xaero world map mod's GuiMap screen (not served by any registry).
package xaero.map.gui;

import javax.annotation.Nullable;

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

    /** Dragging pans the map (one block per pixel). */
    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        cameraX -= dx;
        cameraZ -= dy;
        return true;
    }

    @Override
    public void m_7379_() {
        if (f_96541_ != null) f_96541_.m_91152_(escape);
    }
}
