// Stand-in for the Simple Voice Chat API's VoicechatPlugin (not served by any registry).
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

/** A voice chat plugin: initialised once, then asked to register its event handlers. */
public interface VoicechatPlugin {
    String getPluginId();

    default void initialize(VoicechatApi api) {
    }

    default void registerEvents(EventRegistration registration) {
    }
}
