package com.ralreza.tacz_sewv.client;

import com.ralreza.tacz_sewv.config.ClientConfig;
import com.ralreza.tacz_sewv.init.ModSounds;
import com.ralreza.tacz_sewv.item.HandheldRadioItem;
import com.ralreza.tacz_sewv.item.RadioSettings;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Background radio chatter: idle comms noise while the chatter option is on,
 * a handheld with chatter enabled is carried, and nothing else is being said.
 *
 * <p>Each line first picks a voice (Russian against English), then a line
 * from that pool. Each lands a random interval after the previous one ends.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv", value = Dist.CLIENT)
public final class RadioChatter {
    private RadioChatter() {}

    private static final int GAP_MIN = 1200;
    private static final int GAP_MAX = 4800;
    /** Share of lines played with a Russian voice. */
    private static final double ENEMY_CHANCE = 0.30;
    private static final float VOLUME = 0.45F;
    private static final int CHECK_TICKS = 20;

    private static long now;
    private static long nextAt = -1;
    private static SoundInstance playing;
    /** While false nothing plays and no timer runs. */
    private static boolean listening;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no player or level, reset the timer and the listening state and cut any line still
        // playing.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            nextAt = -1;
            listening = false;
            stop(mc);
            return;
        }
        // While paused the tick counter does not advance, so all pending timers freeze.
        if (mc.m_91104_()) return;
        now++;
        // Check the radio and option only once every 20 ticks. Until the first check, listening
        // stays false.
        if (now % CHECK_TICKS == 0) {
            // Chatter only while a carried radio has chatter switched on.
            listening = ClientConfig.flag(ClientConfig.RADIO_CHATTER)
                    && !HandheldRadioItem.findCarried(mc.f_91074_,
                    stack -> RadioSettings.readComms(stack).chatter()).m_41619_();
        }
        if (!listening) {
            nextAt = -1;
            stop(mc);
            return;
        }
        // When listening starts, wait one full gap before the first line instead of playing at
        // once.
        if (nextAt < 0) { nextAt = now + gap(); return; }
        if (now < nextAt) return;
        // Wait while a line is still playing or a voice is being received.
        if (playing != null && mc.m_91106_().m_120403_(playing)
                || RadioVoiceHud.receiving()) {
            // Try again 40 ticks later rather than drawing a fresh gap.
            nextAt = now + 40;
            return;
        }
        ModSounds.SoundPool pool = ThreadLocalRandom.current().nextDouble() < ENEMY_CHANCE
                ? ModSounds.chatter("ru") : ModSounds.chatter("en");
        // Use the English pool if the Russian one is missing.
        if (pool == null) pool = ModSounds.chatter("en");
        // With no pool at all, wait one more gap and try again.
        if (pool == null) { nextAt = now + gap(); return; }
        int index = pool.draw();
        playing = SimpleSoundInstance.m_119755_(pool.event(index), 1.0F, VOLUME);
        mc.m_91106_().m_120367_(playing);
        // Back off once the line has finished, so it never overlaps itself.
        nextAt = now + pool.ticks(index) + gap();
    }

    private static void stop(Minecraft mc) {
        if (playing == null) return;
        mc.m_91106_().m_120399_(playing);
        playing = null;
    }

    /**
     * Both bounds are included: 1200 to 4800 ticks, which is 60 to 240 seconds at 20 ticks a
     * second.
     */
    private static int gap() {
        return ThreadLocalRandom.current().nextInt(GAP_MIN, GAP_MAX + 1);
    }
}
