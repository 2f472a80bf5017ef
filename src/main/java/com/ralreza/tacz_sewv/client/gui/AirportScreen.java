/*
 * Builds the airport screen from a PacketOpenAirportGui view: five fixed lines are made once in
 * the constructor and handed to SiteInfoScreen, which holds them with the title.
 */
package com.ralreza.tacz_sewv.client.gui;

import com.ralreza.tacz_sewv.network.PacketOpenAirportGui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** The airport screen a {@link PacketOpenAirportGui} opens: the runway's place, size, heading and clearance. */
public class AirportScreen extends SiteInfoScreen {

    public AirportScreen(PacketOpenAirportGui view) {
        // Lines appear in this order: runway position, length, width, heading, then clearance
        // status, which is green (0x55FF55) when cleared and red (0xFF5555) when not.
        super(Component.m_237115_("gui.tacz_sewv.airport.title"), List.of(
                Line.white(Component.m_237110_("gui.tacz_sewv.airport.runway",
                        view.pos().m_123341_(), view.pos().m_123342_(), view.pos().m_123343_())),
                Line.white(Component.m_237110_("gui.tacz_sewv.airport.length", view.length())),
                Line.white(Component.m_237110_("gui.tacz_sewv.airport.width", view.width())),
                Line.white(Component.m_237110_("gui.tacz_sewv.airport.heading", view.heading().m_122433_())),
                new Line(Component.m_237115_(view.cleared()
                        ? "gui.tacz_sewv.airport.status.cleared" : "gui.tacz_sewv.airport.status.not_cleared"),
                        view.cleared() ? 0x55FF55 : 0xFF5555)));
    }

    /**
     * Builds a new screen from the view and makes it the client's current screen.
     */
    public static void open(PacketOpenAirportGui view) {
        Minecraft.m_91087_().m_91152_(new AirportScreen(view));
    }
}
