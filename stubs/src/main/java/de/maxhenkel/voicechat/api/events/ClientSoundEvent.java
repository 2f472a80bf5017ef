// Stand-in for the Simple Voice Chat API's ClientSoundEvent (not served by any registry).
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatClientApi;

/** A frame of the local microphone about to be sent; cancelling it keeps it from being sent. */
public class ClientSoundEvent extends Event {
    private final VoicechatClientApi api;
    private short[] rawAudio;
    private final boolean whispering;

    public ClientSoundEvent(VoicechatClientApi api, short[] rawAudio, boolean whispering) {
        this.api = api;
        this.rawAudio = rawAudio;
        this.whispering = whispering;
    }

    @Override public boolean isCancellable() { return true; }

    public VoicechatClientApi getVoicechat() { return api; }
    public short[] getRawAudio() { return rawAudio; }
    public void setRawAudio(short[] rawAudio) { this.rawAudio = rawAudio; }
    public boolean isWhispering() { return whispering; }
}
