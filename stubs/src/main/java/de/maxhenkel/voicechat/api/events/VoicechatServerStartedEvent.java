// Stand-in for the Simple Voice Chat API's VoicechatServerStartedEvent (not served by any registry).
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

/** The voice chat server started. */
public class VoicechatServerStartedEvent extends Event {
    private final VoicechatServerApi api;

    public VoicechatServerStartedEvent(VoicechatServerApi api) {
        this.api = api;
    }

    public VoicechatServerApi getVoicechat() { return api; }
}
