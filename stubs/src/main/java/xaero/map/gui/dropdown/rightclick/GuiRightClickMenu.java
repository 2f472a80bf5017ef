// Stand-in for the Xaero world map mod's GuiRightClickMenu (not served by any registry).
package xaero.map.gui.dropdown.rightclick;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import xaero.lib.client.gui.widget.dropdown.DropDownWidget;

/** A map right-click menu: its options as rows from the click point down; a clicked row acts and the menu closes. */
public class GuiRightClickMenu extends DropDownWidget {
    private final List<RightClickOption> options;
    private final Screen screen;

    private GuiRightClickMenu(Screen screen, List<RightClickOption> options, List<String> names, int x, int y, int w) {
        super(names, Math.max(1, (screen.f_96544_ - y) / ROW), x, y, w);
        this.screen = screen;
        this.options = options;
    }

    /** Opens at (x, y), as wide as the widest row plus padding. */
    public static GuiRightClickMenu getMenu(Screen screen, List<RightClickOption> options, Font font, int x, int y) {
        List<String> names = new ArrayList<>();
        int w = 0;
        for (RightClickOption o : options) {
            String n = o.getDisplayName().getString();
            names.add(n);
            w = Math.max(w, font.m_92895_(n));
        }
        return new GuiRightClickMenu(screen, List.copyOf(options), names, x, y, w + 6);
    }

    public List<RightClickOption> getMenuOptions() { return options; }

    /** Selects the row under the point; answers whether the point was on a row. */
    public boolean onClick(double mx, double my) {
        int i = optionAt(mx, my);
        if (i < 0) return false;
        options.get(i).onSelected(screen);
        return true;
    }

    public void render(GuiGraphics g, Font font) {
        for (int i = 0; i < options.size(); i++) {
            int top = getY() + i * ROW;
            if (top + ROW > screen.f_96544_) break;
            g.m_280509_(getX(), top, getX() + getW(), top + ROW, 0xC0000000);
            g.m_280614_(font, options.get(i).getDisplayName(), getX() + 3, top + 2, options.get(i).isActive() ? 0xFFFFFFFF : 0xFF777777, false);
        }
    }
}
