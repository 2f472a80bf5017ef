// Stand-in for the Simple Voice Chat API's ConfigAccessor (not served by any registry).
package de.maxhenkel.voicechat.api.config;

/** Read access to a voice chat config file. */
public interface ConfigAccessor {
    String getString(String key, String def);
}
