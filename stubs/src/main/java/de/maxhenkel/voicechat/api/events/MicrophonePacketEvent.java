// Stand-in for the Simple Voice Chat API's MicrophonePacketEvent (not served by any registry).
package de.maxhenkel.voicechat.api.events;

import javax.annotation.Nullable;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

/** The server received a microphone frame; cancelling it keeps it from the players in range. */
public class MicrophonePacketEvent extends Event {
    private final VoicechatServerApi api;
    @Nullable private final VoicechatConnection sender;
    private final MicrophonePacket packet;

    public MicrophonePacketEvent(VoicechatServerApi api, @Nullable VoicechatConnection sender, MicrophonePacket packet) {
        this.api = api;
        this.sender = sender;
        this.packet = packet;
    }

    @Override public boolean isCancellable() { return true; }

    public VoicechatServerApi getVoicechat() { return api; }
    @Nullable public VoicechatConnection getSenderConnection() { return sender; }
    public MicrophonePacket getPacket() { return packet; }
}
