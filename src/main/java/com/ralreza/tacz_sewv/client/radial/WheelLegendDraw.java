package com.ralreza.tacz_sewv.client.radial;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * Keybind legend: small {@code [key] action} rows in a panel anchored above the
 * bottom-right corner.
 */
final class WheelLegendDraw {

    /** Key cap text: white. */
    private static final int KEY = 0xFFFFFFFF;
    /** Key-cap background (translucent white). */
    private static final int KEYCAP = 0x40FFFFFF;
    /** What the key does: soft gray. */
    private static final int ACTION = 0xFFB4BEC8;

    private static final int PAD = 5;
    private static final int CAP_PAD = 2;
    private static final int GAP = 5;
    private static final int MARGIN = 8;
    /** Lift off the very bottom edge of the screen. */
    private static final int BOTTOM_CLEARANCE = 26;

    /** One legend entry: the key token and the action it triggers. */
    record Row(String key, String action) {}

    private WheelLegendDraw() {}

    /**
     * Draws the legend panel; its bottom edge is fixed above the bottom-right
     * corner and it grows upward with the number of rows.
     */
    static void render(GuiGraphics g,
                       Font font,
                       int screenW,
                       int screenH,
                       float alpha,
                       List<Row> rows,
                       int panelArgb) {
        // Frames fainter than 0.05 alpha, or with no rows, draw nothing. Empty rows must return
        // here because the width and height math below assumes at least one row.
        float a = Mth.m_14036_(alpha, 0.0f, 1.0f);
        if (a < 0.05f || rows.isEmpty()) {
            return;
        }

        int keyColW = 0;
        int actColW = 0;
        for (Row r : rows) {
            keyColW = Math.max(keyColW, font.m_92895_(r.key()));
            actColW = Math.max(actColW, font.m_92895_(r.action()));
        }
        // Each row is one text line plus 4 px of spacing. The height drops the spacing after the
        // last row. For example, with a 9 px line and 3 rows: rowH 13, height 10 + 39 - 4 = 45.
        int rowH = font.f_92710_ + 4;
        int innerW = keyColW + GAP + actColW;
        // Widths come from the widest key and the widest action across all rows, so every row
        // shares the same two columns.
        int width = PAD + CAP_PAD * 2 + innerW + PAD;
        int height = PAD * 2 + rows.size() * rowH - 4;

        // Only the right and bottom edges are fixed. Left and top are derived, so more or wider
        // rows push the panel left and up.
        int right = screenW - MARGIN;
        int bottom = screenH - BOTTOM_CLEARANCE;
        int left = right - width;
        int top = bottom - height;

        g.m_280509_(left, top, right, bottom,
            FormationPreviewDraw.scaleAlpha(panelArgb, a));

        int y = top + PAD;
        // Key caps are right-aligned against this edge, so short and long keys end in one line and
        // actions start at the same x.
        int keyColRight = left + PAD + CAP_PAD * 2 + keyColW;
        for (Row r : rows) {
            int keyW = font.m_92895_(r.key());
            int capLeft = keyColRight - keyW - CAP_PAD * 2;
            // The cap reaches CAP_PAD above the text and 1 px below the line height, framing the
            // key text.
            g.m_280509_(capLeft, y - CAP_PAD, keyColRight, y + font.f_92710_ + 1,
                FormationPreviewDraw.scaleAlpha(KEYCAP, a));
            g.m_280056_(font, r.key(), capLeft + CAP_PAD, y,
                FormationPreviewDraw.scaleAlpha(KEY, a), true);
            g.m_280056_(font, r.action(), keyColRight + GAP, y,
                FormationPreviewDraw.scaleAlpha(ACTION, a), true);
            y += rowH;
        }
    }
}
