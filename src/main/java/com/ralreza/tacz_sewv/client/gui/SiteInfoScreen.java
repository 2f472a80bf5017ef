/*
 * Shows a title centred 40 px above the screen's middle, with coloured text lines below it, the
 * first 14 px under the title and the rest 12 px apart; subclasses supply the title and lines
 * through the protected constructor.
 */
package com.ralreza.tacz_sewv.client.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A site screen: its title over lines of text (the airport, helipad and FOB screens). */
public class SiteInfoScreen extends Screen {
    /** One line of text in its colour. */
    public record Line(Component text, int rgb) {
        static Line white(Component text) {
            // 0xFFFFFF is white, the same value the title uses.
            return new Line(text, 0xFFFFFF);
        }
    }

    private final List<Line> lines;

    protected SiteInfoScreen(Component title, List<Line> lines) {
        super(title);
        this.lines = lines;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        int cx = this.f_96543_ / 2;
        int top = this.f_96544_ / 2 - 40;
        g.m_280653_(this.f_96547_, this.f_96539_, cx, top, 0xFFFFFF);
        // Line i is drawn at top + 14 + 12 * i, so the third line (i = 2) sits 38 px below the
        // title.
        for (int i = 0; i < lines.size(); i++) {
            g.m_280653_(this.f_96547_, lines.get(i).text(), cx, top + 14 + 12 * i, lines.get(i).rgb());
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
