package com.ralreza.tacz_sewv.client.gui;

import java.util.Locale;

import com.ralreza.tacz_sewv.network.PacketOpenHelipadGui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * The helipad screen a {@link PacketOpenHelipadGui} opens: the pad, its clearance status, where
 * the clearance is blocked (when known) and whether a vehicle stands on it.
 */
public class HelipadScreen extends Screen {
    private final PacketOpenHelipadGui view;

    public HelipadScreen(PacketOpenHelipadGui view) {
        super(Component.m_237115_("gui.tacz_sewv.helipad.title"));
        this.view = view;
    }

    public static void open(PacketOpenHelipadGui view) {
        Minecraft.m_91087_().m_91152_(new HelipadScreen(view));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        int cx = this.f_96543_ / 2;
        int top = this.f_96544_ / 2 - 40;
        g.m_280653_(this.f_96547_, this.f_96539_, cx, top, 0xFFFFFF);
        g.m_280653_(this.f_96547_, Component.m_237110_("gui.tacz_sewv.helipad.pad",
                view.pos().m_123341_(), view.pos().m_123342_(), view.pos().m_123343_()), cx, top + 14, 0xFFFFFF);
        g.m_280653_(this.f_96547_, Component.m_237115_("gui.tacz_sewv.helipad.status."
                + view.status().name().toLowerCase(Locale.ROOT)), cx, top + 26, 0xFFFFFF);
        int y = top + 38;
        BlockPos at = view.obstruction();
        if (at != null) {
            g.m_280653_(this.f_96547_, Component.m_237110_("gui.tacz_sewv.helipad.obstructed",
                    at.m_123341_(), at.m_123342_(), at.m_123343_()), cx, y, 0xFF5555);
            y += 12;
        }
        g.m_280653_(this.f_96547_, Component.m_237115_(view.occupied()
                ? "gui.tacz_sewv.helipad.occupied" : "gui.tacz_sewv.helipad.free"), cx, y, 0xFFFFFF);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
