package com.ralreza.tacz_sewv.compat.voicechat;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side registry for the delayed loopback the speaker hears of their
 * own radio voice. Off by default per player; entries are dropped on logout.
 * Switched with {@code /sewv radio loopback [seconds|off]}.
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

    /** {@code /sewv radio loopback [seconds|off]}: on for the command's player, {@link #DEFAULT_DELAY_SECONDS} unless given. */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("sewv").then(Commands.m_82127_("radio").then(Commands.m_82127_("loopback")
                .executes(ctx -> on(ctx.getSource(), DEFAULT_DELAY_SECONDS))
                .then(Commands.m_82127_("off").executes(ctx -> off(ctx.getSource())))
                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, MAX_DELAY_SECONDS))
                        .executes(ctx -> on(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "seconds")))))));
    }

    private static int on(CommandSourceStack source, int seconds) throws CommandSyntaxException {
        enable(source.m_81375_().m_20148_(), seconds);
        source.m_288197_(() -> Component.m_237113_("Radio loopback on: your radio voice comes back after " + seconds + " s"), false);
        return seconds;
    }

    private static int off(CommandSourceStack source) throws CommandSyntaxException {
        boolean was = disable(source.m_81375_().m_20148_());
        source.m_288197_(() -> Component.m_237113_(was ? "Radio loopback off" : "Radio loopback was not on"), false);
        return was ? 1 : 0;
    }
}
