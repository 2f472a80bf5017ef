// Stand-in for the Simple Voice Chat API's ClientVoicechatConnectionEvent (not served by any registry).
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatClientApi;

/** The local client connected to (or disconnected from) the voice chat server. */
public class ClientVoicechatConnectionEvent extends Event {
    private final VoicechatClientApi api;
    private final boolean connected;

    public ClientVoicechatConnectionEvent(VoicechatClientApi api, boolean connected) {
        this.api = api;
        this.connected = connected;
    }

    public VoicechatClientApi getVoicechat() { return api; }
    public boolean isConnected() { return connected; }
}
