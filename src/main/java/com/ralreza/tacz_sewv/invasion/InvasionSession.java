package com.ralreza.tacz_sewv.invasion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketInvasionHud;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Invasion session state of the running server: the deploy offers waiting on an answer, per level.
 * An offer past its deadline is resolved with its first option. Each second every level's players
 * also get that level's invasion HUD.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class InvasionSession {
    private static final Map<ResourceKey<Level>, Map<UUID, InvasionDeploy.Pending>> PENDING = new HashMap<>();

    private InvasionSession() {}

    public static void clearPendingDeploy(ServerLevel level, UUID player) {
        Map<UUID, InvasionDeploy.Pending> m = PENDING.get(level.m_46472_());
        if (m != null) m.remove(player);
    }

    public static void setPendingDeploy(ServerLevel level, UUID player, InvasionDeploy.Pending pending) {
        PENDING.computeIfAbsent(level.m_46472_(), k -> new HashMap<>()).put(player, pending);
    }

    @Nullable
    public static InvasionDeploy.Pending pendingDeploy(ServerLevel level, UUID player) {
        Map<UUID, InvasionDeploy.Pending> m = PENDING.get(level.m_46472_());
        return m == null ? null : m.get(player);
    }

    /** Whether the level fields invasion forces: it has at least one loaded team base. */
    public static boolean hasFielded(ServerLevel level) {
        return !InvasionSpawn.findTeamBases(level).isEmpty();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Once a second, as the team bases run their capture step, each level's players get its HUD state.
        if (event.getServer().m_129921_() % 20 == 0) {
            for (ServerLevel level : event.getServer().m_129785_()) {
                PacketInvasionHud hud = new PacketInvasionHud(InvasionHud.of(level));
                for (ServerPlayer player : level.m_6907_()) {
                    NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), hud);
                }
            }
        }
        if (PENDING.isEmpty()) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            Map<UUID, InvasionDeploy.Pending> m = PENDING.get(level.m_46472_());
            if (m == null || m.isEmpty()) continue;
            long now = level.m_46467_();
            // Expired offers are taken out first, so expire() may set new ones.
            Map<UUID, InvasionDeploy.Pending> due = new HashMap<>();
            for (Iterator<Map.Entry<UUID, InvasionDeploy.Pending>> it = m.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<UUID, InvasionDeploy.Pending> e = it.next();
                if (now >= e.getValue().deadline()) {
                    due.put(e.getKey(), e.getValue());
                    it.remove();
                }
            }
            due.forEach((id, pending) -> {
                ServerPlayer player = event.getServer().m_6846_().m_11259_(id);
                // A player who left, or moved to another level, loses the offer.
                if (player != null && player.m_9236_() == level) InvasionDeploy.expire(level, player, pending);
            });
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PENDING.clear();
    }
}
