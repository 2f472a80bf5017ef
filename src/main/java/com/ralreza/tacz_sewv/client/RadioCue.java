/*
 * Plays radio feedback cues through the client sound manager at pitch 1.0, taking each sound from
 * its pool's next(). Only notification checks a config flag; click and squelch always reach play.
 */
package com.ralreza.tacz_sewv.client;

import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.init.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

/**
 * Radio feedback sounds, all played client-side.
 */
public final class RadioCue {
    private RadioCue() {}

    /** Cue for an incoming message: a squelch when urgent, otherwise a click. */
    public static void notification(boolean urgent) {
        if (!ClientConfig.flag(ClientConfig.RADIO_NOTIFICATION_SOUND)) return;
        play(urgent ? ModSounds.RADIO_SQUELCH.next() : ModSounds.RADIO_CLICK.next(), 1.0F);
    }

    public static void click(float volume) {
        play(ModSounds.RADIO_CLICK.next(), volume);
    }

    public static void squelch(float volume) {
        play(ModSounds.RADIO_SQUELCH.next(), volume);
    }

    private static void play(SoundEvent sound, float volume) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a local player the cue is dropped silently, not queued.
        if (mc.f_91074_ == null) return;
        // Arguments run sound, pitch, then volume, so the caller's volume sets loudness.
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound, 1.0F, volume));
    }
}
