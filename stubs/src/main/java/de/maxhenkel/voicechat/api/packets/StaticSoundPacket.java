// Stand-in for the Simple Voice Chat API's StaticSoundPacket (not served by any registry).
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

import javax.annotation.Nullable;

/** A sound heard without direction: its channel, sender, volume category and audio (48 kHz mono PCM). */
public record StaticSoundPacket(UUID getChannelId, UUID getSender, @Nullable String getCategory, short[] getAudio) {

    /** Builds a packet from a microphone frame's audio. */
    public static final class Builder {
        private final UUID defaultSender;
        private final short[] audio;
        private UUID channelId;
        private UUID sender;
        private String category;

        public Builder(UUID defaultSender, short[] audio) {
            this.defaultSender = defaultSender;
            this.audio = audio;
        }

        public Builder channelId(UUID channelId) { this.channelId = channelId; return this; }
        public Builder sender(UUID sender) { this.sender = sender; return this; }
        public Builder category(String category) { this.category = category; return this; }

        public StaticSoundPacket build() {
            UUID s = sender != null ? sender : defaultSender;
            return new StaticSoundPacket(channelId != null ? channelId : s, s, category, audio);
        }
    }
}
