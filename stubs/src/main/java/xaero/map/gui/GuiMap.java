// Stand-in for the Xaero world map mod's GuiMap screen (not served by any registry).
package xaero.map.gui;

import java.util.ArrayList;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import xaero.map.MapProcessor;
import xaero.map.gui.dropdown.rightclick.GuiRightClickMenu;
import xaero.map.gui.dropdown.rightclick.RightClickOption;

/**
 * The full-screen world map, centred on the camera entity; escape returns to the escape screen. A right-click opens
 * the menu of {@link #getRightClickOptions()} for the block under the pointer.
 */
public class GuiMap extends Screen implements IRightClickableElement {
    @Nullable private final Screen parent;
    @Nullable private final Screen escape;
    private final MapProcessor mapProcessor;
    private double cameraX;
    private double cameraZ;
    /** Zoom: framebuffer pixels per block (at GUI scale 2, one GUI pixel per block). */
    private double scale = 2.0;
    /** The block the right-click menu was opened on. */
    private int rightClickX;
    private int rightClickZ;
    @Nullable private GuiRightClickMenu rightClickMenu;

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

    @Nullable public GuiRightClickMenu getRightClickMenu() { return rightClickMenu; }

    /** The menu rows for the right-clicked block: its coordinates as a title. */
    public ArrayList<RightClickOption> getRightClickOptions() {
        ArrayList<RightClickOption> options = new ArrayList<>();
        options.add(new RightClickOption("X: " + rightClickX + ", Z: " + rightClickZ, net.minecraft.network.chat.Style.f_131099_, 0, this) {
            @Override
            public void onAction(Screen screen) { }
        }.setActive(false));
        return options;
    }

    @Override
    public boolean isRightClickValid() { return f_96541_ != null && f_96541_.f_91080_ == this; }

    /** render: the map tiles (nothing drawn without a GPU), the screen's widgets, then an open right-click menu. */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
        if (rightClickMenu != null) rightClickMenu.render(g, f_96547_);
    }

    /**
     * mouseClicked: an open menu takes the click (a row acts; any click closes it); a right-click opens the menu on
     * the block under the pointer; otherwise the screen's widgets take the click.
     */
    @Override
    public boolean m_6375_(double x, double y, int button) {
        if (rightClickMenu != null) {
            GuiRightClickMenu menu = rightClickMenu;
            rightClickMenu = null;
            if (menu.onClick(x, y)) return true;
        }
        if (button == 1) {
            double blocksPerPx = f_96541_.m_91268_().m_85449_() / scale;
            rightClickX = (int) Math.floor(cameraX + (x - f_96543_ / 2.0) * blocksPerPx);
            rightClickZ = (int) Math.floor(cameraZ + (y - f_96544_ / 2.0) * blocksPerPx);
            rightClickMenu = GuiRightClickMenu.getMenu(this, getRightClickOptions(), f_96547_, (int) x, (int) y);
            return true;
        }
        return super.m_6375_(x, y, button);
    }

    /** mouseReleased */
    @Override
    public boolean m_6348_(double x, double y, int button) {
        return super.m_6348_(x, y, button);
    }

    /** keyPressed: escape closes an open menu first. */
    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        if (key == 256 && rightClickMenu != null) {
            rightClickMenu = null;
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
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
