package com.ralreza.tacz_sewv.client.xaero;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * A panel kit styled after Xaero's World Map: near-black plate, hairline grey border that
 * brightens on open, grey-lined buttons, and gold for title bands and checked states.
 * Plain colour constants and pure draws.
 */
public final class XaeroTheme {
    /**
     * Colours are ARGB. BG has alpha 0xC8, so the plate is translucent.
     */
    public static final int BG = 0xC8000000;
    public static final int TRIM = 0xFFA0A0A0;
    public static final int TRIM_OPEN = 0xFFFFFFFF;
    public static final int ROW_HOVER = 0xFF323232;
    public static final int SEPARATOR = 0xFF323232;
    public static final int GOLD = 0xFFFFD700;
    /**
     * GOLD with alpha 0x50, used as the checked-chip fill.
     */
    public static final int GOLD_SOFT = 0x50FFD700;
    public static final int TEXT = 0xFFFFFFFF;
    public static final int DIM = 0xFFA0A0A0;
    public static final int DISABLED = 0xFF555555;
    /** Translucent white selection fill. */
    public static final int SELECT = 0x40FFFFFF;
    /** Black glyph on a gold band. */
    public static final int ON_GOLD = 0xFF000000;
    /** One text line in a list row. */
    public static final int LINE_H = 11;

    private XaeroTheme() { }

    /** Panel plate: near-black fill, grey border brightening on open. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h, boolean open) {
        // Fill first, then the border on top.
        g.m_280509_(x, y, x + w, y + h, BG);
        outline(g, x, y, w, h, open ? TRIM_OPEN : TRIM);
    }

    public static void outline(GuiGraphics g, int x, int y, int w, int h, int colour) {
        // Four 1 px strips inside the w×h rectangle. The border covers the edge pixels of a
        // same-sized fill rather than growing it.
        g.m_280509_(x, y, x + w, y + 1, colour);
        g.m_280509_(x, y + h - 1, x + w, y + h, colour);
        g.m_280509_(x, y, x + 1, y + h, colour);
        g.m_280509_(x + w - 1, y, x + w, y + h, colour);
    }

    /** List-row highlight: a translucent white wash plus a leading bar when selected, the quiet hover fill otherwise. */
    public static void row(GuiGraphics g, int x, int y, int w, int h, boolean hover, boolean selected) {
        if (selected) {
            g.m_280509_(x, y, x + w, y + h, SELECT);
            // Leading bar is 1 px wide in the text colour.
            g.m_280509_(x, y, x + 1, y + h, TEXT);
        } else if (hover) {
            g.m_280509_(x, y, x + w, y + h, ROW_HOVER);
        }
    }

    public static void separator(GuiGraphics g, int x, int y, int w) {
        g.m_280509_(x, y, x + w, y + 1, SEPARATOR);
    }

    /** Gold title band across a panel top, black text centred. */
    public static void titleRow(GuiGraphics g, Font font, int x, int y, int w, int h, String text) {
        g.m_280509_(x, y, x + w, y + h, GOLD);
        // Vertical centring assumes 8 px glyphs, so h=12 puts the text at y+3. Text wider than w
        // starts left of x.
        g.m_280056_(font, text, x + (w - font.m_92895_(text)) / 2, y + (h - 8) / 2 + 1, ON_GOLD, false);
    }

    /** Shadowed text. */
    public static void text(GuiGraphics g, Font font, String s, int x, int y, int colour) {
        g.m_280056_(font, s, x, y, colour, true);
    }

    public static void centred(GuiGraphics g, Font font, String s, int cx, int y, int colour) {
        // Integer halving, so odd widths sit half a pixel left of cx.
        g.m_280056_(font, s, cx - font.m_92895_(s) / 2, y, colour, true);
    }

    /** Button chip: grey outline; hover/checked turn the border white, checked fills soft gold;
     *  text centred, gold when checked. */
    public static void chip(GuiGraphics g, Font font, int x, int y, int w, int h,
                            String label, boolean hover, boolean on) {
        // Checked takes precedence over hover for the fill.
        g.m_280509_(x, y, x + w, y + h, on ? GOLD_SOFT : hover ? ROW_HOVER : BG);
        outline(g, x, y, w, h, hover || on ? TEXT : TRIM);
        centred(g, font, label, x + w / 2, y + (h - 8) / 2 + 1, on ? GOLD : TEXT);
    }

    /** Hotkey capsule: grey key cap, white glyph, sized to its label. Returns the cap's width for
     *  caller layout. */
    public static int keycap(GuiGraphics g, Font font, int x, int y, String key) {
        // At least LINE_H wide so a one-glyph key is square. Otherwise the width is the text plus
        // 3 px on each side.
        int w = Math.max(LINE_H, font.m_92895_(key) + 6);
        g.m_280509_(x, y, x + w, y + LINE_H, ROW_HOVER);
        outline(g, x, y, w, LINE_H, TRIM);
        g.m_280056_(font, key, x + (w - font.m_92895_(key)) / 2, y + 2, TEXT, true);
        return w;
    }

    /** Cursor tooltip off the mouse, clamped on-screen. The first line reads white; detail lines grey. */
    public static void tooltip(GuiGraphics g, Font font, List<String> lines, int mx, int my, int sw, int sh) {
        if (lines.isEmpty()) {
            return;
        }
        int w = 0;
        for (String l : lines) {
            w = Math.max(w, font.m_92895_(l));
        }
        w += 8;
        // 10 px per line plus 6 px padding, so three lines give a height of 36.
        int h = lines.size() * 10 + 6;
        int x = mx + 12;
        // Placed above and to the right of the cursor by default. It flips left if it overflows
        // the right edge and below if it clips the top, then is clamped to the bottom.
        int y = my - 10 - h;
        if (x + w > sw - 2) {
            x = mx - 12 - w;
        }
        if (y < 2) {
            y = my + 12;
        }
        y = Math.min(y, sh - h - 2);
        g.m_280168_().m_85836_();
        // Raised in z inside its own pose scope so it draws over other GUI elements. The pose is
        // restored after.
        g.m_280168_().m_252880_(0.0F, 0.0F, 420.0F);
        g.m_280509_(x, y, x + w, y + h, BG);
        outline(g, x, y, w, h, TRIM);
        for (int i = 0; i < lines.size(); i++) {
            g.m_280056_(font, lines.get(i), x + 4, y + 4 + i * 10, i == 0 ? TEXT : DIM, true);
        }
        g.m_280168_().m_85849_();
    }

    /** Ellipsis-truncates {@code s} to fit within {@code w} pixels. */
    public static String fit(Font font, String s, int w) {
        // If even "..." alone is wider than w, keep reaches 0 and the result is "...".
        if (font.m_92895_(s) <= w) return s;
        String dots = "...";
        // Trims one character at a time from the end, measuring each candidate with the dots.
        int keep = s.length();
        while (keep > 0 && font.m_92895_(s.substring(0, keep) + dots) > w) keep--;
        return s.substring(0, keep) + dots;
    }
}
