// Stand-in for Minecraft 1.20.1 net.minecraft.server.ServerScoreboard (not served by any registry).
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

/** The server's scoreboard (one for all levels). */
public class ServerScoreboard extends Scoreboard {
    private final MinecraftServer server;

    public ServerScoreboard(MinecraftServer server) { this.server = server; }
}
