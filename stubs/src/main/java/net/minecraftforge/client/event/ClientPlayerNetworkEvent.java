// Stand-in for Forge 1.20.1 net.minecraftforge.client.event.ClientPlayerNetworkEvent (not served by any registry).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** The client player's connection to a server, posted on the game bus. */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** Posted when the client leaves the server, before its level and player are dropped. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
