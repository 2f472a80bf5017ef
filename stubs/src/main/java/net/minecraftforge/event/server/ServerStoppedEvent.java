// Stand-in for Forge 1.20.1 net.minecraftforge.event.server.ServerStoppedEvent (not served by any registry).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
