// Stand-in for the Xaero world map mod's RightClickOption (not served by any registry).
package xaero.map.gui.dropdown.rightclick;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import xaero.map.gui.IRightClickableElement;

/** One row of a map right-click menu: text in a style, its place in the menu, and an action. */
public abstract class RightClickOption {
    protected final String name;
    protected final Style style;
    protected final int index;
    protected final IRightClickableElement target;
    private boolean active = true;

    public RightClickOption(String name, Style style, int index, IRightClickableElement target) {
        this.name = name;
        this.style = style;
        this.index = index;
        this.target = target;
    }

    public RightClickOption setActive(boolean active) {
        this.active = active;
        return this;
    }

    public boolean isActive() { return active; }
    public int getIndex() { return index; }

    public Component getDisplayName() {
        return Component.m_237113_(name).m_6270_(style);
    }

    /** The row was clicked: acts when active and the menu's element is still valid. */
    public void onSelected(Screen screen) {
        if (active && target.isRightClickValid()) onAction(screen);
    }

    public abstract void onAction(Screen screen);
}
