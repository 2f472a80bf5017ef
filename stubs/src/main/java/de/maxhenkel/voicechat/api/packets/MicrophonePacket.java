// Stand-in for the Simple Voice Chat API's MicrophonePacket (not served by any registry).
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

/** One microphone frame a player sent (48 kHz mono PCM here, no codec). */
public final class MicrophonePacket {
    private final UUID sender;
    private final short[] audio;
    private final boolean whispering;

    public MicrophonePacket(UUID sender, short[] audio, boolean whispering) {
        this.sender = sender;
        this.audio = audio;
        this.whispering = whispering;
    }

    public boolean isWhispering() { return whispering; }

    public short[] getAudio() { return audio; }

    /** A static-sound packet of this frame's audio, sent by the frame's speaker unless set otherwise. */
    public StaticSoundPacket.Builder staticSoundPacketBuilder() {
        return new StaticSoundPacket.Builder(sender, audio);
    }
}
