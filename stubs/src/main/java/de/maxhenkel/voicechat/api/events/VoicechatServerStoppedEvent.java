// Stand-in for the Simple Voice Chat API's VoicechatServerStoppedEvent (not served by any registry).
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

/** The voice chat server stopped. */
public class VoicechatServerStoppedEvent extends Event {
    private final VoicechatServerApi api;

    public VoicechatServerStoppedEvent(VoicechatServerApi api) {
        this.api = api;
    }

    public VoicechatServerApi getVoicechat() { return api; }
}
