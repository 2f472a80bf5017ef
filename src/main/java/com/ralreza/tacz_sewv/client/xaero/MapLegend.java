/*
 * Builds the legend's key/action rows from a State snapshot, measures them with the font, and
 * draws them as a panel whose bottom-right corner sits MARGIN pixels inside the given right and
 * bottom edges. Callers rebuild State each frame, and render recomputes rows and size each call,
 * so nothing is cached between frames.
 */
package com.ralreza.tacz_sewv.client.xaero;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;

/**
 * Always-visible map legend in the bottom-right corner. Its rows follow
 * the map cursor's situation: dragging a waypoint, an open flyout,
 * plotting a route, hovering a waypoint handle or a ribbon unit, or
 * blank ground. Rows are {@code [key]  verb}.
 */
public final class MapLegend {
    private MapLegend() {}

    private static final int PAD = 5;
    private static final int GAP = 5;
    private static final int ROW_H = 13;
    private static final int MARGIN = 6;

    public record State(boolean waypointDrag, boolean overHandle, boolean flyout,
                        boolean flyoutValue, boolean plotting, boolean cruisePlot,
                        boolean overRibbonUnit, int selected) {}

    private record Row(String key, String action) {}

    public static void render(GuiGraphics g, Font font, int right, int bottom, State s) {
        List<Row> rows = rows(s);
        if (rows.isEmpty()) return;

        int keyW = 0, actW = 0;
        for (Row r : rows) {
            // A keycap is its text width plus 6, but at least 11 px; keyW keeps the widest so
            // every cap can be right-aligned in one column, e.g. a 20 px key gives a 26 px cap.
            keyW = Math.max(keyW, Math.max(11, font.m_92895_(r.key()) + 6));
            actW = Math.max(actW, font.m_92895_(r.action()));
        }
        int w = PAD + keyW + GAP + actW + PAD;
        // The last row needs no gap below it, hence the minus 2: three rows give 5 + 39 - 2 + 5 =
        // 47 px.
        int h = PAD + rows.size() * ROW_H - 2 + PAD;
        int x1 = right - MARGIN, x0 = x1 - w;
        int y1 = bottom - MARGIN, y0 = y1 - h;
        XaeroTheme.panel(g, x0, y0, w, h, false);

        int y = y0 + PAD;
        for (Row r : rows) {
            int capW = Math.max(11, font.m_92895_(r.key()) + 6);
            // Narrower caps shift right by keyW - capW so all caps end at the same x.
            XaeroTheme.keycap(g, font, x0 + PAD + keyW - capW, y, r.key());
            XaeroTheme.text(g, font, r.action(), x0 + PAD + keyW + GAP, y + 2,
                    0xFFA0A0A0);
            y += ROW_H;
        }
    }

    /**
     * Drag, flyout and plotting each return early with only their own rows. Otherwise handle and
     * ribbon rows can both appear, and the right-click row always ends the list.
     */
    private static List<Row> rows(State s) {
        List<Row> out = new ArrayList<>();
        if (s.waypointDrag()) {
            add(out, "lmb_release", "confirm");
            add(out, "esc_rmb", "cancel");
            return out;
        }
        if (s.flyout()) {
            add(out, "lmb", "issue");
            if (s.flyoutValue()) add(out, "scroll", "value");
            add(out, "ctrl", "details");
            add(out, "esc", "close");
            return out;
        }
        if (s.plotting()) {
            add(out, "lmb", s.cruisePlot() ? "add_node" : "place");
            add(out, "rmb", "remove");
            add(out, "double", "issue");
            add(out, "esc", "cancel");
            return out;
        }
        if (s.overHandle()) {
            add(out, "lmb_drag", "move_waypoint");
            add(out, "shift_drag", "detach");
        }
        if (s.overRibbonUnit()) {
            add(out, "lmb", "select");
            add(out, "shift_lmb", "toggle");
            add(out, "double", "centre");
        }
        if (!s.overHandle() && !s.overRibbonUnit()) {
            add(out, "lmb", "select");
            // Line-move only applies to a selection of two or more.
            if (s.selected() >= 2) add(out, "lmb_drag", "line_move");
            add(out, "mmb_drag", "box");
        }
        // The right-click row reads "orders" whenever any unit is selected, else "menu".
        add(out, "rmb", s.selected() > 0 ? "orders" : "menu");
        return out;
    }

    private static void add(List<Row> out, String key, String action) {
        // Key and action are separate translation keys, so each can be localized on its own.
        out.add(new Row(
                I18n.m_118938_("gui.tacz_sewv.map.legend.key." + key),
                I18n.m_118938_("gui.tacz_sewv.map.legend." + action)));
    }
}
