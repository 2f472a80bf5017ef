/*
 * Shows a modal choice of invasion force kinds, one button per option, with a live countdown, and
 * sends the picked kind to the server as a deploy-choice packet. Every close path goes through
 * choose(), which flips the answered flag, sends at most one packet and then closes via the
 * superclass, so the screen cannot send twice. Escape sends the first option. Once the deadline
 * has passed by a second, the screen closes on its own without sending. The options list must not
 * be empty, since several paths read its first entry.
 */
package com.ralreza.tacz_sewv.client.invasion;

import com.ralreza.tacz_sewv.invasion.force.ForceKind;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Invasion deploy choice: one button per offered force kind, with a countdown.
 * Closing picks the first option.
 */
public class DeployScreen extends Screen {

    private static final int BTN_W = 200;
    private static final int BTN_H = 24;

    private final List<ForceKind> options;
    private final long deadlineMs;
    private boolean answered;

    public DeployScreen(List<ForceKind> options, int seconds) {
        super(Component.m_237115_("gui.tacz_sewv.invasion.deploy.title"));
        // Copied so later changes to the caller's list cannot change the buttons or the default
        // pick.
        this.options = List.copyOf(options);
        // Multiplying by a long keeps large second counts from overflowing int arithmetic.
        this.deadlineMs = Util.m_137550_() + seconds * 1000L;
    }

    @Override
    protected void m_7856_() {
        // Button column centred on screen, width fitted to the screen width.
        int w = com.ralreza.tacz_sewv.client.gui.GuiFit.panelW(BTN_W, this.f_96543_);
        int x = (this.f_96543_ - w) / 2;
        // The column is centred vertically on its total height; for example, 3 options take 3·28 =
        // 84 px, so at height 240 the first button sits at y = 120 − 42 = 78.
        int y = this.f_96544_ / 2 - options.size() * (BTN_H + 4) / 2;
        for (ForceKind kind : options) {
            this.m_142416_(Button.m_253074_(
                            Component.m_237115_("gui.tacz_sewv.invasion.deploy.as." + kind.key()),
                            b -> choose(kind))
                    .m_252987_(x, y, w, BTN_H).m_253136_());
            y += BTN_H + 4;
        }
    }

    private void choose(ForceKind kind) {
        if (answered) {
            return;
        }
        // Set before sending, so a second click or Escape arriving later returns early at the
        // guard above.
        answered = true;
        com.ralreza.tacz_sewv.network.NetworkHandler.CHANNEL.sendToServer(
                new com.ralreza.tacz_sewv.network.PacketInvasionDeployChoice(kind));
        // Calls the superclass close, because the override below would re-enter choose(), return
        // at the guard and never close.
        super.m_7379_();
    }

    /** Esc picks the first option — never closes unanswered. */
    @Override
    public void m_7379_() {
        // Assumes at least one option; an empty list would throw here.
        choose(options.get(0));
    }

    @Override
    public void m_86600_() {
        // The extra second lets the countdown reach 0 before the screen disappears. answered is
        // set so that no late choose() sends.
        if (Util.m_137550_() > deadlineMs + 1000L) {
            // Past the deadline: close locally without sending a choice.
            answered = true;
            super.m_7379_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        // Repeats the layout formula so the title sits 30 px and the countdown 16 px above the
        // first button.
        int top = this.f_96544_ / 2 - options.size() * (BTN_H + 4) / 2;
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top - 30, 0xFFFFFF);
        // Rounds the remaining milliseconds up: 1500 ms shows 2, 1 ms shows 1, and anything past
        // the deadline is clamped to 0.
        long left = Math.max(0, (deadlineMs - Util.m_137550_() + 999) / 1000);
        // The countdown text names the first option, which is the one Escape sends.
        guiGraphics.m_280653_(this.f_96547_, Component.m_237110_(
                        "gui.tacz_sewv.invasion.deploy.countdown", new Object[] {left,
                        Component.m_237115_("gui.tacz_sewv.invasion.deploy.as."
                                + options.get(0).key())}),
                this.f_96543_ / 2, top - 16, 0xA0A0A0);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
