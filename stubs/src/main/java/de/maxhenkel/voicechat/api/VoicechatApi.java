// Stand-in for the Simple Voice Chat API's VoicechatApi (not served by any registry).
package de.maxhenkel.voicechat.api;

/** What both sides of the voice chat offer plugins: volume categories. */
public interface VoicechatApi {
    VolumeCategory.Builder volumeCategoryBuilder();

    void registerVolumeCategory(VolumeCategory category);
}
