package com.ralreza.tacz_sewv.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Shows a HUD notice the server sent ({@code PacketHudNotice}) on the action bar, with the
 * notification cue.
 */
public final class HudNoticeClient {
    private HudNoticeClient() {}

    public static void show(Component message, boolean urgent) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        mc.f_91074_.m_5661_(message, true);
        RadioCue.notification(urgent);
    }
}
