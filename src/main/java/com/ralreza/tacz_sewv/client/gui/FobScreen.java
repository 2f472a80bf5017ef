package com.ralreza.tacz_sewv.client.gui;

import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketFobCommand;
import com.ralreza.tacz_sewv.network.PacketOpenFobGui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The FOB screen a {@link PacketOpenFobGui} opens: the FOB's vehicle and resident counts, and at the
 * bench ({@link PacketOpenFobGui#COMMAND}) the FOB command (patrol) and scramble switches, each
 * flip sent as {@link PacketFobCommand}.
 */
public class FobScreen extends Screen {
    private static final int BUTTON_W = 160;

    private final PacketOpenFobGui view;
    private boolean command;
    private boolean scramble;

    public FobScreen(PacketOpenFobGui view) {
        super(Component.m_237115_(view.kind() == PacketOpenFobGui.COMMAND
                ? "gui.tacz_sewv.fob.command.title" : "gui.tacz_sewv.fob.parking.title"));
        this.view = view;
        this.command = view.commandActive();
        this.scramble = view.scrambleActive();
    }

    public static void open(PacketOpenFobGui view) {
        Minecraft.m_91087_().m_91152_(new FobScreen(view));
    }

    @Override
    protected void m_7856_() {
        if (view.kind() != PacketOpenFobGui.COMMAND) return;
        int x = (this.f_96543_ - BUTTON_W) / 2;
        int y = this.f_96544_ / 2;
        m_142416_(ToggleButton.create(x, y, BUTTON_W, Component.m_237115_("gui.tacz_sewv.fob.command"),
                () -> command, on -> {
                    command = on;
                    send();
                }));
        m_142416_(ToggleButton.create(x, y + 24, BUTTON_W, Component.m_237115_("gui.tacz_sewv.fob.scramble"),
                () -> scramble, on -> {
                    scramble = on;
                    send();
                }));
    }

    private void send() {
        NetworkHandler.CHANNEL.sendToServer(new PacketFobCommand(view.pos(), command, scramble));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        int cx = this.f_96543_ / 2;
        int top = this.f_96544_ / 2 - 40;
        g.m_280653_(this.f_96547_, this.f_96539_, cx, top, 0xFFFFFF);
        g.m_280653_(this.f_96547_, Component.m_237110_("gui.tacz_sewv.fob.vehicles", view.vehicles()), cx, top + 14, 0xFFFFFF);
        g.m_280653_(this.f_96547_, Component.m_237110_("gui.tacz_sewv.fob.living", view.living()), cx, top + 26, 0xFFFFFF);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
