// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.ClientPacketListener (not served by any registry).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The connection to the integrated server; the tab list is the server's players. */
public class ClientPacketListener {
    private final MinecraftServer server;

    public ClientPacketListener(MinecraftServer server) {
        this.server = server;
    }

    /** getOnlinePlayers */
    public Collection<PlayerInfo> m_105142_() {
        List<PlayerInfo> out = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) out.add(new PlayerInfo(p.m_36316_()));
        return out;
    }
}
