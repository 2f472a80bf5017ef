// Stand-in for the Simple Voice Chat API's VoicechatServerApi (not served by any registry).
package de.maxhenkel.voicechat.api;

import java.util.UUID;

import javax.annotation.Nullable;

import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

/** The voice chat server: players' connections and sending sound to them. */
public interface VoicechatServerApi extends VoicechatApi {
    /** The connection of an online player, or null. */
    @Nullable
    VoicechatConnection getConnectionOf(UUID playerUuid);

    /** Proximity voice range, blocks. */
    double getVoiceChatDistance();

    /** Sends a sound the receiver hears without direction. */
    void sendStaticSoundPacketTo(VoicechatConnection receiver, StaticSoundPacket packet);
}
