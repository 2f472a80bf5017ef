package com.ralreza.tacz_sewv.compat.voicechat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side registry for the delayed loopback the speaker hears of their
 * own radio voice. Off by default per player; entries are dropped on logout.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class RadioVoiceLoopback {

    /** Default echo delay in seconds. */
    public static final int DEFAULT_DELAY_SECONDS = 2;
    /** Longest echo delay in seconds. */
    public static final int MAX_DELAY_SECONDS = 10;

    /**
     * Player UUID to echo delay in ms; no entry means off, which delayMs reports as -1.
     */
    private static final Map<UUID, Integer> DELAY_MS = new ConcurrentHashMap<>();

    private RadioVoiceLoopback() {}

    /** Enables the delayed loopback, clamped to 1…{@link #MAX_DELAY_SECONDS}. */
    public static void enable(UUID player, int delaySeconds) {
        // For example 0 or -5 becomes 1 s and 25 becomes 10 s, so stored values are 1000 to 10000
        // ms.
        int s = Math.max(1, Math.min(MAX_DELAY_SECONDS, delaySeconds));
        DELAY_MS.put(player, s * 1000);
    }

    /** @return whether the player had it enabled at all. */
    public static boolean disable(UUID player) {
        // Removing an absent player is harmless; the result only tells whether it had been on.
        return DELAY_MS.remove(player) != null;
    }

    /** @return the echo delay in ms, or -1 when disabled. */
    static int delayMs(UUID player) {
        Integer d = DELAY_MS.get(player);
        return d == null ? -1 : d;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this the setting would survive into the next login; logging out resets it to
        // off.
        DELAY_MS.remove(event.getEntity().m_20148_());
    }
}
