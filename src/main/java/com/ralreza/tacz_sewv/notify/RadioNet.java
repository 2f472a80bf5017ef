package com.ralreza.tacz_sewv.notify;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.item.HandheldRadioItem;
import com.ralreza.tacz_sewv.item.RadioSettings;

import net.minecraft.server.level.ServerPlayer;

/**
 * Decides who receives notifications over the radio net.
 */
public final class RadioNet {

    private RadioNet() {
    }

    public static boolean receives(ServerPlayer player) {
        // With the radio requirement off, or the config not yet loaded, every player receives
        // notifications.
        if (!requireRadio()) {
            return true;
        }
        // The player must carry a radio with alerts switched on.
        return !HandheldRadioItem.findCarried(player,
                s -> RadioSettings.readComms(s).alerts()).m_41619_();
    }

    public static boolean requireRadio() {
        try {
            return SewvConfig.NOTIFICATIONS_REQUIRE_RADIO.get();
        } catch (IllegalStateException configNotLoaded) {
            // Reading a config value before the config loads throws IllegalStateException.
            return false; // config not loaded yet.
        }
    }

    public static boolean voiceEnabled() {
        try {
            return SewvConfig.RADIO_VOICE_ENABLED.get();
        } catch (IllegalStateException configNotLoaded) {
            // Voice stays off until the config is loaded.
            return false;
        }
    }
}
