package com.ralreza.tacz_sewv.client.gui;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A striped, scrollable, selectable table: a header row, the model's rows, a state column at the
 * right edge (a coloured chip per row) and a draggable scrollbar.
 */
public final class SheetTable {
    private static final int HEADER_H = 12;
    private static final int ROW_H = 11;
    private static final int PAD = 3;
    private static final int STATE_W = 14;
    private static final int BAR_W = 4;
    private static final int TIP_W = 240;
    /** Row state chips: 0 ok, 1 note, 2 warning, 3 missing. */
    private static final int[] STATE_COLORS = {0xFF55C46A, 0xFF6FA8DC, 0xFFE8B84A, 0xFFE85A4A};

    /** A column; a negative {@code width} is a flexible share of the space the fixed columns leave. */
    public record Col(String key, int width, boolean numeric, Component header, Component tip) {}

    /** The rows behind the table. */
    public interface Model {
        int size();

        String text(int row, int col);

        /** The row's state, 0..3 (see the state chips). */
        int state(int row);

        List<Component> tip(int row);
    }

    private final List<Col> cols;
    private final Model model;
    private final Component stateTip;
    private int[] colX = new int[0];
    private int[] colW = new int[0];
    private int x;
    private int y;
    private int w;
    private int rows;
    private int scroll;
    private int selected = -1;
    private boolean dragging;

    public SheetTable(List<Col> cols, Model model, Component stateTip) {
        this.cols = List.copyOf(cols);
        this.model = model;
        this.stateTip = stateTip;
    }

    /** Rows that fit between {@code top} and {@code below} px above the screen bottom, within min..max. */
    public static int rowsFor(int screenH, int top, int below, int min, int max) {
        return Math.max(min, Math.min(max, (screenH - top - below) / ROW_H));
    }

    /** Places the table (header at {@code y}) and splits the width among the columns. */
    public void layout(int x, int y, int w, int rows) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.rows = rows;
        int fixed = 0;
        int shares = 0;
        for (Col c : cols) {
            if (c.width() >= 0) fixed += c.width();
            else shares -= c.width();
        }
        int flex = Math.max(0, w - STATE_W - BAR_W - fixed);
        colX = new int[cols.size()];
        colW = new int[cols.size()];
        int cx = x;
        for (int i = 0; i < cols.size(); i++) {
            Col c = cols.get(i);
            colW[i] = c.width() >= 0 ? c.width() : shares == 0 ? 0 : flex * -c.width() / shares;
            colX[i] = cx;
            cx += colW[i];
        }
        clampScroll();
    }

    public int bottom() {
        return y + HEADER_H + rows * ROW_H;
    }

    /** Back to the top, nothing selected. */
    public void reset() {
        scroll = 0;
        selected = -1;
        dragging = false;
    }

    /** Selects {@code row} and scrolls it into view. */
    public void select(int row) {
        selected = row;
        if (row >= 0) {
            if (row < scroll) scroll = row;
            else if (row >= scroll + rows) scroll = row - rows + 1;
        }
        clampScroll();
    }

    /** The selected row, -1 for none. */
    public int selected() {
        return selected;
    }

    /** Keeps the scroll and the selection inside the model after it changed size. */
    public void clampScroll() {
        int size = model.size();
        if (selected >= size) selected = size - 1;
        scroll = Math.max(0, Math.min(scroll, size - rows));
    }

    public boolean mouseClicked(double mx, double my) {
        if (mx < x || mx >= x + w || my < y + HEADER_H || my >= bottom()) return false;
        if (mx >= x + w - BAR_W) {
            dragging = model.size() > rows;
            if (dragging) mouseDragged(my);
            return true;
        }
        int row = scroll + (int) ((my - y - HEADER_H) / ROW_H);
        if (row < model.size()) selected = row;
        return true;
    }

    /** Drags the scrollbar; true while a drag is on. */
    public boolean mouseDragged(double my) {
        if (!dragging) return false;
        int span = model.size() - rows;
        double f = (my - y - HEADER_H) / (rows * ROW_H);
        scroll = (int) Math.round(Math.max(0, Math.min(1, f)) * span);
        clampScroll();
        return true;
    }

    public void mouseReleased() {
        dragging = false;
    }

    public void mouseScrolled(double delta) {
        scroll -= (int) Math.signum(delta);
        clampScroll();
    }

    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        int right = x + w;
        g.m_280509_(x, y, right, y + HEADER_H, 0xFF2A2F36);
        for (int i = 0; i < cols.size(); i++) {
            String h = font.m_92834_(cols.get(i).header().getString(), Math.max(0, colW[i] - 2 * PAD));
            g.m_280056_(font, h, textX(font, i, h), y + 2, 0xFFE0E0E0, false);
        }
        g.m_280056_(font, "St", right - BAR_W - STATE_W + 1, y + 2, 0xFFE0E0E0, false);
        int size = model.size();
        for (int r = 0; r < rows; r++) {
            int row = scroll + r;
            int top = y + HEADER_H + r * ROW_H;
            int bg = row == selected ? 0xFF3D5A80 : (r & 1) == 0 ? 0xFF1B1F24 : 0xFF22272E;
            g.m_280509_(x, top, right - BAR_W, top + ROW_H, bg);
            if (row >= size) continue;
            for (int i = 0; i < cols.size(); i++) {
                String t = font.m_92834_(model.text(row, i), Math.max(0, colW[i] - 2 * PAD));
                g.m_280056_(font, t, textX(font, i, t), top + 1, 0xFFFFFFFF, false);
            }
            int state = Math.max(0, Math.min(STATE_COLORS.length - 1, model.state(row)));
            int sx = right - BAR_W - STATE_W + 4;
            g.m_280509_(sx, top + 2, sx + 6, top + ROW_H - 2, STATE_COLORS[state]);
        }
        // Scrollbar: a thumb sized to the visible share of the rows.
        int trackTop = y + HEADER_H;
        int trackH = rows * ROW_H;
        g.m_280509_(right - BAR_W, trackTop, right, trackTop + trackH, 0xFF101316);
        if (size > rows) {
            int thumbH = Math.max(6, trackH * rows / size);
            int thumbY = trackTop + (trackH - thumbH) * scroll / (size - rows);
            g.m_280509_(right - BAR_W, thumbY, right, thumbY + thumbH, dragging ? 0xFFC0C0C0 : 0xFF808080);
        }
    }

    private int textX(Font font, int col, String text) {
        return cols.get(col).numeric() ? colX[col] + colW[col] - PAD - font.m_92895_(text) : colX[col] + PAD;
    }

    /** The tooltip under the mouse: a column's tip on the header, a row's tip on a row; else null. */
    @Nullable
    public List<Component> hoverTip(int mouseX, int mouseY) {
        if (mouseX < x || mouseX >= x + w - BAR_W || mouseY < y || mouseY >= bottom()) return null;
        boolean onState = mouseX >= x + w - BAR_W - STATE_W;
        if (mouseY < y + HEADER_H) {
            if (onState) return List.of(stateTip);
            for (int i = 0; i < cols.size(); i++) {
                if (mouseX >= colX[i] && mouseX < colX[i] + colW[i]) return List.of(cols.get(i).tip());
            }
            return null;
        }
        int row = scroll + (mouseY - y - HEADER_H) / ROW_H;
        return row < model.size() ? model.tip(row) : null;
    }

    /** Draws a multi-line tooltip, long lines wrapped. */
    public static void drawTip(GuiGraphics g, Font font, List<Component> lines, int mouseX, int mouseY) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (Component c : lines) out.addAll(font.m_92923_(c, TIP_W));
        g.m_280245_(font, out, mouseX, mouseY);
    }
}
