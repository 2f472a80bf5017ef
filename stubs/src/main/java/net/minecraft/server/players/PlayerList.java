// Stand-in for Minecraft 1.20.1 net.minecraft.server.players.PlayerList (not served by any registry).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The online players and the operators. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    private int viewDistance = ServerLevel.LOAD_RADIUS;
    private int simulationDistance = ServerLevel.LOAD_RADIUS;

    public PlayerList(MinecraftServer server) { this.server = server; }

    /**
     * placeNewPlayer(connection, player): the first player owns the integrated server and is op
     * (level 4); the
     * player joins its level (EntityJoinLevelEvent), then PlayerLoggedInEvent is posted.
     */
    public void m_11261_(@Nullable Connection connection, ServerPlayer player) {
        GameProfile profile = player.m_36316_();
        server.m_129927_().m_10991_(profile);
        if (server.m_236731_() == null) server.setSingleplayerProfile(profile);
        if (server.m_7779_(profile)) ops.put(profile.getId(), server.m_7022_());
        players.add(player);
        playersByUUID.put(player.m_20148_(), player);
        player.m_284548_().m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** remove(player): PlayerLoggedOutEvent, then the player leaves its level */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_142687_(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        playersByUUID.remove(player.m_20148_(), player);
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }

    /** getPlayer(uuid) */
    @Nullable
    public ServerPlayer m_11259_(UUID id) { return playersByUUID.get(id); }

    /** getPlayerByName */
    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** getPlayerCount */
    public int m_11309_() { return players.size(); }

    /** getViewDistance, getSimulationDistance */
    public int m_11312_() { return viewDistance; }
    public int m_184213_() { return simulationDistance; }

    /** op(profile), deop(profile), isOp(profile) */
    public void m_5749_(GameProfile p) { ops.put(p.getId(), server.m_7022_()); }
    public void m_5750_(GameProfile p) { ops.remove(p.getId()); }
    public boolean m_11303_(GameProfile p) { return ops.containsKey(p.getId()); }

    /** The op level of a profile (0 when not op). */
    public int opLevel(GameProfile p) { return ops.getOrDefault(p.getId(), 0); }

    /** broadcastSystemMessage(message, overlay) */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.m_240418_(message, overlay);
    }
}
