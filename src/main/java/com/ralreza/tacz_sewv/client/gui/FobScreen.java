/*
 * Shows a FOB view received from the server and, for the command-bench kind, lets the player flip
 * the patrol and scramble switches. The constructor copies both switch states from the view into
 * fields. Each button reads and writes those fields, and every flip sends both flags with the FOB
 * position in one packet. Any other kind gets only the count lines, with no buttons.
 */
package com.ralreza.tacz_sewv.client.gui;

import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketFobCommand;
import com.ralreza.tacz_sewv.network.PacketOpenFobGui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The FOB screen a {@link PacketOpenFobGui} opens: the FOB's vehicle and resident counts, and at the
 * bench ({@link PacketOpenFobGui#COMMAND}) the FOB command (patrol) and scramble switches, each
 * flip sent as {@link PacketFobCommand}.
 */
public class FobScreen extends SiteInfoScreen {
    /**
     * Width of both switch buttons in GUI px; also used to centre them.
     */
    private static final int BUTTON_W = 160;

    private final PacketOpenFobGui view;
    private boolean command;
    private boolean scramble;

    public FobScreen(PacketOpenFobGui view) {
        super(Component.m_237115_(view.kind() == PacketOpenFobGui.COMMAND
                ? "gui.tacz_sewv.fob.command.title" : "gui.tacz_sewv.fob.parking.title"), List.of(
                Line.white(Component.m_237110_("gui.tacz_sewv.fob.vehicles", view.vehicles())),
                Line.white(Component.m_237110_("gui.tacz_sewv.fob.living", view.living()))));
        // The view is kept for its kind and position, which the button setup and send() need.
        this.view = view;
        this.command = view.commandActive();
        this.scramble = view.scrambleActive();
    }

    public static void open(PacketOpenFobGui view) {
        Minecraft.m_91087_().m_91152_(new FobScreen(view));
    }

    @Override
    protected void m_7856_() {
        // The parking kind gets no switches, so nothing is added beyond the count lines.
        if (view.kind() != PacketOpenFobGui.COMMAND) return;
        int x = (this.f_96543_ - BUTTON_W) / 2;
        int y = this.f_96544_ / 2;
        // The two buttons are horizontally centred, starting at half the screen height, with the
        // scramble switch 24 px below.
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

    /**
     * Always sends both current flags, so the packet carries the full switch state rather than
     * only the one that changed.
     */
    private void send() {
        NetworkHandler.CHANNEL.sendToServer(new PacketFobCommand(view.pos(), command, scramble));
    }
}
