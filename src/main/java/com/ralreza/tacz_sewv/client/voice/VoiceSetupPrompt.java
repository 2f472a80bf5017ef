package com.ralreza.tacz_sewv.client.voice;

import com.ralreza.tacz_sewv.compat.vosk.VoskCompat;
import com.ralreza.tacz_sewv.config.ClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Opens {@link VoiceSetupScreen} once per session, the first time the player reaches the
 * title screen.
 *
 * <p>Stays out of the way when the Vosk API is missing, a model is already configured, the
 * voice master switch is off, or {@code voiceSetupPrompt} is clear.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv", value = Dist.CLIENT)
public final class VoiceSetupPrompt {
    /**
     * This is static and never reset, so the offer is made at most once per game process.
     */
    private static boolean offered;

    private VoiceSetupPrompt() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs only in the END phase, so the check happens once per tick.
        if (offered || event.phase != TickEvent.Phase.END) {
            return;
        }
        // Offer exactly once, on the first title screen.
        var mc = Minecraft.m_91087_();
        if (!(mc.f_91080_ instanceof TitleScreen title)) {
            return;
        }
        // Set before the remaining checks, so a prompt skipped now is not rechecked on later ticks
        // or title screens, even if the config changes.
        offered = true;
        if (!VoskCompat.present() || VoskCompat.configured()) {
            return;
        }
        if (!ClientConfig.flag(ClientConfig.VOICE_SETUP_PROMPT)
                || !ClientConfig.flag(ClientConfig.VOICE_ORDERS_ENABLED)) {
            return;
        }
        mc.m_91152_(new VoiceSetupScreen(title));
    }
}
