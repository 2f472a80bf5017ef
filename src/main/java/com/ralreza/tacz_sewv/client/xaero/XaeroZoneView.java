package com.ralreza.tacz_sewv.client.xaero;

import com.ralreza.tacz_sewv.client.zone.ZoneViewClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import xaero.map.WorldMapSession;
import xaero.map.gui.GuiMap;

/**
 * Opens Xaero's World Map in zone view: switches
 * {@link com.ralreza.tacz_sewv.client.zone.ZoneViewClient} into view mode and opens a
 * {@link GuiMap} over the current session's map processor. Without a usable session or camera
 * entity, shows a hint instead.
 */
public final class XaeroZoneView {
    private XaeroZoneView() { }

    public static void open(Screen parent) {
        Minecraft mc = Minecraft.m_91087_();
        WorldMapSession session = WorldMapSession.getCurrentSession();
        // Needs a usable map session and a camera entity, because the camera entity is handed to
        // GuiMap.
        if (session == null || !session.isUsable() || mc.m_91288_() == null) {
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(Component.m_237115_("gui.tacz_sewv.zones.map_unavailable"), true);
            }
            return;
        }
        // View mode is switched only after the checks pass, so a failed open leaves it unchanged.
        ZoneViewClient.openView();
        mc.m_91152_(new GuiMap(parent, parent, session.getMapProcessor(), mc.m_91288_()));
    }
}
