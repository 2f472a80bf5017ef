package com.ralreza.tacz_sewv.compat.voicechat;

import com.ralreza.tacz_sewv.client.voice.MicSource;

import javax.annotation.Nullable;

import net.minecraftforge.fml.ModList;

/**
 * The one door in front of the Simple Voice Chat mod. Classes that name
 * Voice Chat's API are reached only after {@link #present()} says yes.
 */
public final class VoicechatCompat {

    public static final String MOD_ID = "voicechat";

    private static volatile boolean serverActive;
    /**
     * Used until serverStarted reports the configured distance.
     */
    private static volatile double proximity = 48.0;

    private VoicechatCompat() {
    }

    public static boolean present() {
        // The null check lets this be called before the mod list exists.
        return ModList.get() != null && ModList.get().isLoaded(MOD_ID);
    }

    /** Whether the Voice Chat server side is running. */
    public static boolean serverActive() {
        return serverActive;
    }

    /** The voice distance configured in Voice Chat. */
    public static double proximity() {
        return proximity;
    }

    /**
     * The microphone that listens to an order, with Voice Chat's rules.
     * {@code null} whenever voice must stay silent: Voice Chat absent, not
     * connected, disabled, muted, or push-to-talk not held.
     */
    @Nullable
    public static MicSource orderMic() {
        if (!present()) return null;
        // Reached only when Voice Chat is loaded, so VoiceOrderTap and its Voice Chat imports are
        // never loaded without it.
        return VoiceOrderTap.micIfLive();
    }

    static void serverStarted(double voiceDistance) {
        proximity = voiceDistance;
        serverActive = true;
    }

    static void serverStopped() {
        serverActive = false;
        // Radio voice state does not outlive the server.
        RadioVoiceNet.clear();
    }
}
