package com.ralreza.tacz_sewv.compat.voicechat;

import com.ralreza.tacz_sewv.client.voice.MicSource;
import com.ralreza.tacz_sewv.client.voice.VoiceOrders;

import de.maxhenkel.voicechat.api.VoicechatClientApi;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientVoicechatConnectionEvent;

/**
 * Everything that touches Voice Chat's client classes.
 *
 * Lends Voice Chat's microphone pipeline to the recognizer while a voice order
 * is listening, and can keep the player's own frames from being sent.
 */
final class VoiceOrderTap {

    /** Voice Chat client config key for push-to-talk or voice activation. */
    private static final String ACTIVATION_KEY = "microphone_activation_type";

    private static volatile VoicechatClientApi api;
    private static volatile boolean connected;
    /**
     * At most one source receives frames. A later attach replaces the earlier one.
     */
    private static volatile SvcMicSource active;

    private VoiceOrderTap() {
    }

    /**
     * Both fields are overwritten on every connect or disconnect event. Until the first event, api
     * is null and no microphone is offered.
     */
    static void onConnection(ClientVoicechatConnectionEvent event) {
        api = event.getVoicechat();
        connected = event.isConnected();
    }

    /**
     * A microphone source if the player may speak right now by Voice Chat's own
     * rules: connected, not disabled, not muted, and with push-to-talk the key
     * held. {@code null} otherwise.
     */
    static MicSource micIfLive() {
        var client = api;
        if (client == null || !connected) return null;
        if (client.isDisabled() || client.isMuted()) return null;
        // Anything but voice activation counts as push-to-talk.
        boolean pushToTalk = !"VOICE".equalsIgnoreCase(
                client.getClientConfig().getString(ACTIVATION_KEY, "PTT"));
        if (pushToTalk && !client.isPushToTalkKeyPressed()) return null;
        // A fresh source each call. It receives nothing until its start attaches it.
        return new SvcMicSource();
    }

    static void attach(SvcMicSource source) {
        active = source;
    }

    static void detach(SvcMicSource source) {
        // Only the attached source may clear itself, so a late stop of an old source cannot detach
        // a newer one.
        if (active == source) active = null;
    }

    /**
     * One microphone frame entering Voice Chat's channel.
     *
     * @return true when the frame was cancelled, so the player's voice is not sent
     */
    static boolean onFrame(ClientSoundEvent event) {
        short[] raw = event.getRawAudio();
        // Read the volatile once, so the null check and the push use the same source.
        var source = active;
        if (source != null && raw != null) source.push(raw);
        // Muting is decided independently of whether a source is listening.
        if (VoiceOrders.muteOutgoing()) {
            event.cancel();
            return true;
        }
        return false;
    }
}
