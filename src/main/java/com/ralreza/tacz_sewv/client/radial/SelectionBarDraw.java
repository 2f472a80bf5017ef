package com.ralreza.tacz_sewv.client.radial;

import java.util.Objects;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.util.Mth;

/**
 * The quick-wheel selection bar — a translucent panel below the icon ring's labels holding
 * two lines:
 *
 * <ul>
 *   <li>the <b>scope</b>: with units selected it reads "{@code N selected}" in the selected
 *       colour; with none it reads the nearby count in muted grey, so the player sees at a
 *       glance whether the wheel will act on a chosen group or everything nearby.</li>
 *   <li>the <b>keys</b> as bound, each drawn as a keycap (a faint plate behind the bound
 *       key) followed by what it does.</li>
 * </ul>
 *
 * <p>Fades with the menu alpha. Carries no state — the caller supplies the counts and the
 * bindings each frame.
 */
final class SelectionBarDraw {

    /** Footer colours — all take the live wheel alpha through {@link FormationPreviewDraw#scaleAlpha}. */
    private static final int MUTED = 0xFF8B98A5;      // the nearby line + key words
    private static final int SELECTED = 0xFFFFD84A;   // the "N selected" line and top strip
    private static final int KEY = 0xFFFFFFFF;
    private static final int KEYCAP = 0x40FFFFFF;    // the faint plate behind a key glyph
    /** The top strip when no units are selected. */
    private static final int STRIP_OFF = 0x809AA7B4;  // muted blue-grey — falling back to all nearby
    /** Top strip height and keycap padding, in pixels. */
    private static final int STRIP = 2;
    private static final int PAD = 4;
    private static final int CAP_PAD = 2;
    private static final int KEY_GAP = 3;
    private static final int CHIP_GAP = 10;
    /** Gap between the icon ring's label and the panel. */
    private static final int LABEL_CLEARANCE = 6;

    private SelectionBarDraw() {}

    /**
     * @param cx            horizontal centre
     * @param labelBottom   the bottom of the icon ring's <b>label</b> — the footer is
     *        anchored below it by {@link #LABEL_CLEARANCE}
     * @param menuAlpha     the wheel's current open alpha
     * @param panelArgb     the theme's translucent panel argb
     */
    static void render(GuiGraphics g, Font font, int cx, int labelBottom, float menuAlpha,
                       int selectedCount, int nearbyCount,
                       KeyMapping all, KeyMapping none, KeyMapping live, int panelArgb) {
        float ma = Mth.m_14036_(menuAlpha, 0f, 1f);
        // Below 5% alpha the whole bar is skipped.
        if (ma < 0.05f) return; // nearly invisible: draw nothing

        // Row 1 — the scope readout: what the wheel's commands will target.
        //   units selected → "N selected"
        //   none selected  → the nearby count (muted)
        boolean selected = selectedCount > 0;
        // The scope line shows the selected count when there is one, otherwise the nearby count.
        String scope = selected
                ? I18n.m_118938_("gui.tacz_sewv.wheel.sel.selected", selectedCount)
                : I18n.m_118938_("gui.tacz_sewv.wheel.sel.nearby", nearbyCount);

        // Row 2 — key-driven actions, each a keycap glyph + what it does.
        String[][] keys = {
                chip(all, "gui.tacz_sewv.wheel.sel.all"),
                chip(none, "gui.tacz_sewv.wheel.sel.none"),
                chip(live, "gui.tacz_sewv.wheel.sel.live"),
        };
        // Starting at -CHIP_GAP leaves n - 1 gaps for n chips: three 30 px chips give -10 + 3 * 40
        // = 110 = 90 + 2 * 10.
        int keysW = -CHIP_GAP;
        for (String[] key : keys) keysW += chipWidth(font, key) + CHIP_GAP;

        // The panel is as wide as the wider of the two rows, plus padding on each side.
        int w = Math.max(font.m_92895_(scope), keysW) + PAD * 2;
        Objects.requireNonNull(font);
        // Two text lines with a 3 px gap between them: with a 9 px line height this gives 4 + 9 +
        // 3 + 9 + 4 = 29.
        int h = PAD + font.f_92710_ + 3 + font.f_92710_ + PAD;
        int top = labelBottom + LABEL_CLEARANCE;
        // The panel is centred on cx.
        int left = cx - w / 2;

        // The panel fill, with a strip along its top edge that reads as selected or fallback.
        g.m_280509_(left, top, left + w, top + h, FormationPreviewDraw.scaleAlpha(panelArgb, ma));
        g.m_280509_(left, top, left + w, top + STRIP,
                FormationPreviewDraw.scaleAlpha(selected ? SELECTED : STRIP_OFF, ma));

        // The scope line is in the selected colour when units are selected, muted otherwise.
        int stateArgb = selected ? SELECTED : MUTED;
        g.m_280137_(font, scope, cx, top + PAD,
                FormationPreviewDraw.scaleAlpha(stateArgb, ma));

        // The keys row is centred on cx in its own right and does not follow the panel's left
        // edge.
        int x = cx - keysW / 2;
        // Row 2 starts at the same offset that the height calculation reserves for it.
        int y = top + PAD + font.f_92710_ + 3;
        for (String[] key : keys) {
            int keyW = font.m_92895_(key[0]);
            // Keycap plate — a faint plate behind the bound key.
            g.m_280509_(x, y - 2, x + keyW + 4, y + font.f_92710_ + 1,
                    FormationPreviewDraw.scaleAlpha(KEYCAP, ma));
            g.m_280056_(font, key[0], x + 2, y, FormationPreviewDraw.scaleAlpha(KEY, ma), true);
            // The label starts keyW + 7 px in, which matches the keyW + 2 * 2 + 3 that chipWidth
            // counts, so the advance lines up with what is drawn.
            g.m_280056_(font, key[1], x + keyW + 4 + CAP_PAD + 1, y,
                    FormationPreviewDraw.scaleAlpha(MUTED, ma), true);
            x += chipWidth(font, key) + CHIP_GAP;
        }
    }

    /** One {@code {keyGlyph, label}} action-chip pair from a bound key. */
    private static String[] chip(KeyMapping key, String labelKey) {
        // The glyph is the key's current binding name, so a rebound key shows its new name.
        return new String[] {key.m_90863_().getString(), I18n.m_118938_(labelKey)};
    }

    /** Rendered width of a {@code [keyGlyph, label]} pair: glyph + its keycap + gap + label. */
    private static int chipWidth(Font font, String[] key) {
        return font.m_92895_(key[0]) + CAP_PAD * 2 + KEY_GAP + font.m_92895_(key[1]);
    }
}
