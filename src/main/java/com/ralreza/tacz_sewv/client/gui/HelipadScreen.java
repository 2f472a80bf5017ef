/*
 * Shows a helipad view received from the server as text lines built by lines(view) before the
 * SiteInfoScreen constructor runs. Lines list the pad position, the clearance status, a red
 * obstruction position when the view has one, and whether the pad is occupied or free.
 */
package com.ralreza.tacz_sewv.client.gui;

import com.ralreza.tacz_sewv.network.PacketOpenHelipadGui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * The helipad screen a {@link PacketOpenHelipadGui} opens: the pad, its clearance status, where
 * the clearance is blocked (when known) and whether a vehicle stands on it.
 */
public class HelipadScreen extends SiteInfoScreen {

    public HelipadScreen(PacketOpenHelipadGui view) {
        super(Component.m_237115_("gui.tacz_sewv.helipad.title"), lines(view));
    }

    public static void open(PacketOpenHelipadGui view) {
        Minecraft.m_91087_().m_91152_(new HelipadScreen(view));
    }

    /**
     * Static because it runs inside the super call, before this screen's fields exist.
     */
    private static List<Line> lines(PacketOpenHelipadGui view) {
        List<Line> lines = new ArrayList<>();
        lines.add(Line.white(Component.m_237110_("gui.tacz_sewv.helipad.pad",
                view.pos().m_123341_(), view.pos().m_123342_(), view.pos().m_123343_())));
        // The status key comes from the enum constant's name, lower-cased with ROOT locale so the
        // key does not depend on the player's locale.
        lines.add(Line.white(Component.m_237115_("gui.tacz_sewv.helipad.status."
                + view.status().name().toLowerCase(Locale.ROOT))));
        // A null obstruction means none is known, so the line is left out and the list has three
        // lines instead of four.
        BlockPos at = view.obstruction();
        if (at != null) {
            lines.add(new Line(Component.m_237110_("gui.tacz_sewv.helipad.obstructed",
                    at.m_123341_(), at.m_123342_(), at.m_123343_()), 0xFF5555));
        }
        lines.add(Line.white(Component.m_237115_(view.occupied()
                ? "gui.tacz_sewv.helipad.occupied" : "gui.tacz_sewv.helipad.free")));
        return lines;
    }
}
