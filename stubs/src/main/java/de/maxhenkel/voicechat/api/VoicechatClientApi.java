// Stand-in for the Simple Voice Chat API's VoicechatClientApi (not served by any registry).
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.config.ConfigAccessor;

/** The local player's voice chat client state. */
public interface VoicechatClientApi extends VoicechatApi {
    boolean isMuted();

    boolean isDisabled();

    boolean isPushToTalkKeyPressed();

    ConfigAccessor getClientConfig();
}
