package com.ralreza.tacz_sewv.compat.voicechat;

import de.maxhenkel.voicechat.api.events.ClientReceiveSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientVoicechatConnectionEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;

/**
 * All references to the voicechat <em>client</em> API live here; this class
 * is only registered on the physical client (see {@link SewvVoicechatPlugin}).
 */
final class RadioVoiceClientHooks {

    private RadioVoiceClientHooks() {}

    /**
     * Only called from SewvVoicechatPlugin when the dist is the client.
     */
    static void register(EventRegistration registration) {
        registration.registerEvent(
                ClientReceiveSoundEvent.StaticSound.class, RadioVoiceClient::onReceive);
        // Own transmissions light the HUD; whispering does not.
        registration.registerEvent(ClientSoundEvent.class, RadioVoiceClient::onTransmit);
        // Voice-order phrases: handled client-side (VoiceOrderTap).
        registration.registerEvent(
                ClientVoicechatConnectionEvent.class, VoiceOrderTap::onConnection);
    }
}
