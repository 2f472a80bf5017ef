package com.ralreza.tacz_sewv.client.gui;

import com.ralreza.tacz_sewv.network.PacketOpenAirportGui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The airport screen a {@link PacketOpenAirportGui} opens: the runway's place, size, heading and clearance. */
public class AirportScreen extends Screen {
    private final PacketOpenAirportGui view;

    public AirportScreen(PacketOpenAirportGui view) {
        super(Component.m_237115_("gui.tacz_sewv.airport.title"));
        this.view = view;
    }

    public static void open(PacketOpenAirportGui view) {
        Minecraft.m_91087_().m_91152_(new AirportScreen(view));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        int cx = this.f_96543_ / 2;
        int top = this.f_96544_ / 2 - 40;
        g.m_280653_(this.f_96547_, this.f_96539_, cx, top, 0xFFFFFF);
        g.m_280653_(this.f_96547_, Component.m_237110_("gui.tacz_sewv.airport.runway",
                view.pos().m_123341_(), view.pos().m_123342_(), view.pos().m_123343_()), cx, top + 14, 0xFFFFFF);
        g.m_280653_(this.f_96547_, Component.m_237110_("gui.tacz_sewv.airport.length", view.length()), cx, top + 26, 0xFFFFFF);
        g.m_280653_(this.f_96547_, Component.m_237110_("gui.tacz_sewv.airport.width", view.width()), cx, top + 38, 0xFFFFFF);
        g.m_280653_(this.f_96547_, Component.m_237110_("gui.tacz_sewv.airport.heading", view.heading().m_122433_()),
                cx, top + 50, 0xFFFFFF);
        g.m_280653_(this.f_96547_, Component.m_237115_(view.cleared()
                ? "gui.tacz_sewv.airport.status.cleared" : "gui.tacz_sewv.airport.status.not_cleared"),
                cx, top + 62, view.cleared() ? 0x55FF55 : 0xFF5555);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
