/*
 * Draws a dimmed full-screen backdrop and a centred block of enlarged title, thin rule and wrapped
 * body text. The backdrop's alpha follows the eased value it is given. The text's alpha follows a
 * second, delayed ease of that value, so the text fades in after the dim. All drawing happens
 * inside one pushed pose that is moved forward on z, and every exit path after the push pops it.
 */
package com.ralreza.tacz_sewv.client.radial;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Pure drawing for the detail overlay: backdrop + title + rule + wrapped body.
 */
final class DetailOverlayDraw {

    private static final int BACKDROP = 0xE6000000;
    private static final int TITLE = 0xFFFFFFFF;
    private static final int BODY = 0xFFC9D1D9;
    private static final int RULE = 0x60FFFFFF;
    private static final float TITLE_SCALE = 2.0f;
    private static final int MAX_BODY_W = 300;
    private static final int RISE = 6; // px the block rises as it fades in

    private DetailOverlayDraw() {}

    /** Smoothstep ease used for the fade. */
    static float ease(float t) {
        // Clamping keeps the curve inside 0..1, for example ease(0.25) = 0.0625 × 2.5 ≈ 0.156.
        t = Mth.m_14036_(t, 0F, 1F);
        return t * t * (3F - 2F * t);
    }

    static void render(GuiGraphics g, Font font, int screenW, int screenH, float eased, OrderInfo.Text text) {
        if (eased <= 0.01F) return;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0F, 0F, 400F); // above the wheel

        g.m_280509_(0, 0, screenW, screenH, FormationPreviewDraw.scaleAlpha(BACKDROP, eased));

        // The text rises + fades in slightly later than the dim so the dim reads first.
        float ta = ease((eased - 0.35F) / 0.65F);
        // The delayed ease maps eased 0.35 to 0 and 1 to 1, so 0.675 gives ease(0.5) = 0.5; this
        // early exit still pops the outer pose.
        if (ta < 0.05F) { g.m_280168_().m_85849_(); return; }

        // Never wider than 300, and always leaves a 24px margin on each side.
        int bodyW = Math.min(MAX_BODY_W, screenW - 48);
        List<FormattedCharSequence> lines = font.m_92923_(Component.m_237113_(text.body()), bodyW);
        int lineH = font.f_92710_ + 2;
        int titleH = Math.round(font.f_92710_ * TITLE_SCALE);
        // The 10 is the 4px gap above the rule plus the 6px from the rule to the body.
        int blockH = titleH + 10 + lines.size() * lineH;
        // Starts up to 6px low and settles at the centre, for example ta = 0.5 puts it 3px low.
        int top = (screenH - blockH) / 2 + Math.round((1f - ta) * RISE);
        int cx = screenW / 2;

        // Title, drawn scaled up and centred.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, top, 0F);
        g.m_280168_().m_85841_(TITLE_SCALE, TITLE_SCALE, 1F);
        g.m_280137_(font, text.title(), 0, 0, FormationPreviewDraw.scaleAlpha(TITLE, ta));
        g.m_280168_().m_85849_();

        int ruleY = top + titleH + 4;
        // At least 24px and the unscaled title width, but never more than half the body width.
        int ruleHalf = Math.min(bodyW / 2, Math.max(24, font.m_92895_(text.title())));
        g.m_280509_(cx - ruleHalf, ruleY, cx + ruleHalf, ruleY + 1, FormationPreviewDraw.scaleAlpha(RULE, ta));

        int y = ruleY + 6;
        for (FormattedCharSequence line : lines) {
            g.m_280649_(font, line, cx - font.m_92724_(line) / 2, y, FormationPreviewDraw.scaleAlpha(BODY, ta), false);
            y += lineH;
        }
        g.m_280168_().m_85849_();
    }
}
