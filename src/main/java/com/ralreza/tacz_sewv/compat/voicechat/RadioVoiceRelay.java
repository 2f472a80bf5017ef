package com.ralreza.tacz_sewv.compat.voicechat;

import com.ralreza.tacz_sewv.notify.RadioNet;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

import java.util.List;
import java.util.UUID;

/**
 * Server-side relay of mic frames to each speaker's radio audience, under
 * the speaker's radio channel id. One {@link StaticSoundPacket} is built per
 * mic frame and sent to every receiver; the original frame is left alone.
 */
final class RadioVoiceRelay {

    private RadioVoiceRelay() {}

    static void onMic(MicrophonePacketEvent event) {
        VoicechatConnection sender = event.getSenderConnection();
        if (sender == null || sender.getPlayer() == null) return;
        // Checked before the loopback, so turning radio voice off silences the echo too.
        if (!RadioNet.voiceEnabled()) return;

        MicrophonePacket packet = event.getPacket();
        // Whispered frames get neither the echo nor the relay.
        if (packet.isWhispering()) return; // whispering stays local
        UUID speaker = sender.getPlayer().getUuid();
        VoicechatServerApi api = event.getVoicechat();

        // Loopback: echo the speaker's own frame back after the delay, as
        // long as they carry a radio with voice on.
        int echo = RadioVoiceLoopback.delayMs(speaker); // -1 when off
        // isTransmitting comes from the last net rebuild, so the echo can start or stop a few
        // ticks late.
        if (echo >= 0 && RadioVoiceNet.isTransmitting(speaker)) {
            UUID channel = RadioVoiceIds.of(speaker);
            // The channel id carries the radio marker, so the client's onReceive treats the echo
            // as radio audio and filters it.
            StaticSoundPacket echoPacket = packet.staticSoundPacketBuilder()
                    .channelId(channel)
                    .sender(channel)
                    .category("tacz_sewv_radio")
                    .build();
            RadioVoiceEcho.schedule(api, sender, echoPacket, echo);
        }

        List<UUID> receivers = RadioVoiceNet.receiversOf(speaker);
        if (receivers.isEmpty()) return; // nobody on the net hears it

        // Built once per frame and reused for every receiver.
        StaticSoundPacket out = packet.staticSoundPacketBuilder()
                .channelId(RadioVoiceIds.of(speaker))
                .category("tacz_sewv_radio")
                .build();
        for (UUID id : receivers) {
            VoicechatConnection conn = api.getConnectionOf(id);
            // Receivers come from the last rebuild and may have disconnected or disabled voice
            // since.
            if (conn != null && conn.isConnected() && !conn.isDisabled()) {
                api.sendStaticSoundPacketTo(conn, out);
            }
        }
    }
}
