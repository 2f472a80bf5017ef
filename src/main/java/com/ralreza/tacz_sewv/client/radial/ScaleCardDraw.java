package com.ralreza.tacz_sewv.client.radial;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * Draws one contextual scale card: a panel with a left accent strip, a title and value on the
 * first line, a tag below, and a progress bar along the bottom edge:
 *
 * <pre>
 *   [strip] Title       Value
 *           Tag
 *   ██████░░░░░░
 * </pre>
 *
 * The card width is keyed to the widest possible value, so it keeps a constant size while the
 * value changes. Carries no state: position, colours and alpha are supplied by the caller.
 */
final class ScaleCardDraw {

    private static final int PAD = 4;
    private static final int STRIP = 2;
    private static final int LINE = 9;
    private static final int BAR = 2;
    /** Gap between {@code labelRight} and the card. */
    private static final int LABEL_CLEARANCE = 10;
    /** Margin the card keeps from the screen's right edge. */
    private static final int SCREEN_MARGIN = 4;
    /** Dim factor applied when the card isn't hot. */
    private static final float INACTIVE_ALPHA = 0.4f;
    private static final int MUTED = 0xFF8B98A5;
    private static final int GREY = 0xFF5A6470;

    /** The drawable content of one card. */
    record Card(String title, String value, String widestValue, String tag,
                float fraction, boolean live) {}

    private ScaleCardDraw() {}

    /**
     * @param cy          card centre, in pixels
     * @param labelRight  the right edge the card is placed to the right of
     * @param menuAlpha   the menu's open alpha — the card fades with it
     * @param hot         full brightness vs dimmed
     * @param accent      the hot accent (RGB) for the strip, tag, and bar; {@link #GREY} is used
     *                    instead when not hot
     */
    static void render(GuiGraphics g, Font font, int cy, int screenW, int labelRight,
                       float menuAlpha, Card card, boolean hot, int accent,
                       int panelArgb, int labelArgb) {
        // Menu alpha is clamped to 0..1 and then dimmed to 40% when the card isn't hot.
        float a = Mth.m_14036_(menuAlpha, 0f, 1f) * (hot ? 1f : INACTIVE_ALPHA);
        // The card is effectively invisible at this alpha, so nothing is drawn.
        if (a <= 0.01f) return;

        // A constant card width (keyed to the widest possible readout) keeps the panel from
        // jittering as the value changes.
        int valueW = Math.max(font.m_92895_(card.value()), font.m_92895_(card.widestValue()));
        // An 8 px gap separates title from value, and the tag sits on its own line, so only the
        // wider of the two rows sets the inner width.
        int innerW = Math.max(font.m_92895_(card.title()) + 8 + valueW, font.m_92895_(card.tag()));
        int w = STRIP + PAD * 2 + innerW;
        // Two text lines plus padding and the bar: 4 * 2 + 9 * 2 + 2 = 28 px.
        int h = PAD * 2 + LINE * 2 + BAR;

        // Right of the label edge, but kept inside the screen.
        int x = Math.min(labelRight + LABEL_CLEARANCE, screenW - w - SCREEN_MARGIN);
        // The card is centred vertically on cy, so with h = 28 its top sits 14 px above cy.
        int y = cy - h / 2;

        // Accent: the hot colour on the strip, tag, and fill; grey stands in when not hot.
        int accentArgb = hot ? 0xFF000000 | accent : GREY;

        // Panel fill and the accent strip on the left edge.
        g.m_280509_(x, y, x + w, y + h, scale(panelArgb, a));
        // The strip is drawn after the panel so it sits on top of the fill.
        g.m_280509_(x, y, x + STRIP, y + h, scale(accentArgb, a));

        int tx = x + STRIP + PAD;
        int right = x + w - PAD;
        g.m_280056_(font, card.title(), tx, y + PAD, scale(MUTED, a), false);
        // The value is right-aligned by its own width, so it stays against the right edge while
        // the width is fixed by the widest value.
        g.m_280056_(font, card.value(), right - font.m_92895_(card.value()), y + PAD,
                scale(card.live() ? labelArgb : MUTED, a), false);
        // The tag line starts LINE + 2 below the first line, leaving a 2 px gap.
        g.m_280056_(font, card.tag(), tx, y + PAD + LINE + 2, scale(accentArgb, a), false);

        // Bottom bar: a faint track, filled in the accent colour up to the card's fraction.
        int barY = y + h - BAR;
        int barX = x + STRIP;
        // The bar runs from the strip's right edge to the card's right edge and leaves the strip
        // uncovered.
        int barW = w - STRIP;
        g.m_280509_(barX, barY, barX + barW, barY + BAR, scale(0x40FFFFFF, a));
        // The fraction is clamped first: barW 100 at 0.37 fills 37 px, and any value above 1 fills
        // the whole bar.
        int fill = Math.round(barW * Mth.m_14036_(card.fraction(), 0f, 1f));
        if (fill > 0) {
            g.m_280509_(barX, barY, barX + fill, barY + BAR, scale(accentArgb, a));
        }
    }

    /** The shared alpha multiply from {@link FormationPreviewDraw}. */
    private static int scale(int argb, float alpha) {
        return FormationPreviewDraw.scaleAlpha(argb, alpha);
    }
}
