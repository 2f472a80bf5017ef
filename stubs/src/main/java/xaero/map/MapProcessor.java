// Stand-in for the Xaero world map mod's MapProcessor (not served by any registry).
package xaero.map;

import net.minecraft.client.multiplayer.ClientLevel;

/** The map data of a session's world. */
public class MapProcessor {
    private final ClientLevel world;

    public MapProcessor(ClientLevel world) {
        this.world = world;
    }

    public ClientLevel getWorld() { return world; }
}
