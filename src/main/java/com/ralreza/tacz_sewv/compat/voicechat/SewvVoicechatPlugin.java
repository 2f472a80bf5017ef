/*
 * Hooks the mod into Simple Voice Chat. registerEvents sends server start and stop to
 * VoicechatCompat and every microphone packet to RadioVoiceRelay.onMic, and it adds the client
 * hooks only on a client distribution. On server start, the radio volume category is registered
 * with the server API, and the voice chat distance is passed to VoicechatCompat.serverStarted.
 */
package com.ralreza.tacz_sewv.compat.voicechat;

import com.ralreza.tacz_sewv.TaczSewv;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.VolumeCategory;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;

import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Simple Voice Chat plugin: registers the radio volume category, the
 * server-side radio relay and, on the client, the client hooks.
 */
@ForgeVoicechatPlugin
public class SewvVoicechatPlugin implements VoicechatPlugin {

    /**
     * RadioVoiceRelay writes this same id as a string literal on both its echo and relay packets.
     * If this value changes and those literals do not, the packets stop matching this category.
     */
    public static final String CATEGORY = "tacz_sewv_radio";

    @Override
    public String getPluginId() {
        return "tacz_sewv";
    }

    @Override
    public void initialize(VoicechatApi api) {
        TaczSewv.LOGGER.info("Simple Voice Chat found: handheld radio voice nets on");
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, SewvVoicechatPlugin::onServerStarted);
        registration.registerEvent(VoicechatServerStoppedEvent.class, e -> VoicechatCompat.serverStopped());
        registration.registerEvent(MicrophonePacketEvent.class, RadioVoiceRelay::onMic);
        // Checked at registration time, so a dedicated server never loads RadioVoiceClientHooks or
        // the client event types it references.
        if (FMLEnvironment.dist.isClient()) {
            RadioVoiceClientHooks.register(registration);
        }
    }

    private static void onServerStarted(VoicechatServerStartedEvent event) {
        VoicechatServerApi api = event.getVoicechat();
        VolumeCategory radio = api.volumeCategoryBuilder()
                .setId(CATEGORY)
                .setName("Radio")
                .setNameTranslationKey("voicechat.category.tacz_sewv_radio")
                .setDescription("Voices heard over a handheld radio")
                .setDescriptionTranslationKey("voicechat.category.tacz_sewv_radio.description")
                .build();
        api.registerVolumeCategory(radio);
        // The distance comes from the running voice chat server, so this call can only run once
        // that server has started.
        VoicechatCompat.serverStarted(api.getVoiceChatDistance());
    }
}
