// Stand-in for the Xaero world map mod's WorldMapSession (not served by any registry).
package xaero.map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/** The world map's session for the world the client is in; usable while the client is still in that world. */
public class WorldMapSession {
    @Nullable private static WorldMapSession current;

    private final ClientLevel world;
    private final MapProcessor mapProcessor;

    private WorldMapSession(ClientLevel world) {
        this.world = world;
        this.mapProcessor = new MapProcessor(world);
    }

    /** The session of the client's current world (started on first ask), or null outside a world. */
    @Nullable
    public static synchronized WorldMapSession getCurrentSession() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return null;
        if (current == null || current.world != level) current = new WorldMapSession(level);
        return current;
    }

    public boolean isUsable() {
        return Minecraft.m_91087_().f_91073_ == world;
    }

    public MapProcessor getMapProcessor() { return mapProcessor; }
}
