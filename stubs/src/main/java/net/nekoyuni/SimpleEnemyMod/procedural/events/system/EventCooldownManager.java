// Stand-in for the SEM mod's EventCooldownManager (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.procedural.events.system;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Per-player cooldown between two procedural events. */
public class EventCooldownManager {

    /** Base cooldown: five minutes. */
    public static final int BASE_COOLDOWN_TICKS = 6000;

    private final Map<UUID, Long> readyAt = new HashMap<>();

    public int getCooldownTicks() {
        return BASE_COOLDOWN_TICKS;
    }

    /** Starts the player's cooldown from the current game time. */
    public void triggerCooldown(ServerPlayer player) {
        readyAt.put(player.m_20148_(), player.m_9236_().m_46467_() + getCooldownTicks());
    }

    public boolean isOnCooldown(ServerPlayer player) {
        Long at = readyAt.get(player.m_20148_());
        return at != null && player.m_9236_().m_46467_() < at;
    }

    public long getRemainingTicks(ServerPlayer player) {
        Long at = readyAt.get(player.m_20148_());
        return at == null ? 0L : Math.max(0L, at - player.m_9236_().m_46467_());
    }
}
