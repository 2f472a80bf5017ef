// Stand-in for the Simple Voice Chat API's ClientReceiveSoundEvent (not served by any registry).
package de.maxhenkel.voicechat.api.events;

import java.util.UUID;

import javax.annotation.Nullable;

import de.maxhenkel.voicechat.api.VoicechatClientApi;

/** The local client received sound on a channel, before it plays; handlers may replace the audio. */
public abstract class ClientReceiveSoundEvent extends Event {
    private final VoicechatClientApi api;
    private final UUID id;
    @Nullable private short[] rawAudio;

    protected ClientReceiveSoundEvent(VoicechatClientApi api, UUID id, @Nullable short[] rawAudio) {
        this.api = api;
        this.id = id;
        this.rawAudio = rawAudio;
    }

    public VoicechatClientApi getVoicechat() { return api; }
    /** The channel id. */
    public UUID getId() { return id; }
    @Nullable public short[] getRawAudio() { return rawAudio; }
    public void setRawAudio(@Nullable short[] rawAudio) { this.rawAudio = rawAudio; }

    /** Sound without direction. */
    public static class StaticSound extends ClientReceiveSoundEvent {
        public StaticSound(VoicechatClientApi api, UUID id, @Nullable short[] rawAudio) {
            super(api, id, rawAudio);
        }
    }

    /** A nearby player's voice, heard from where they stand. */
    public static class EntitySound extends ClientReceiveSoundEvent {
        public EntitySound(VoicechatClientApi api, UUID id, @Nullable short[] rawAudio) {
            super(api, id, rawAudio);
        }
    }
}
