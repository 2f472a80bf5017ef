// Stand-in for Minecraft 1.20.1 net.minecraft.server.players.GameProfileCache (not served by any registry).
package net.minecraft.server.players;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

/** Profiles seen on this server, by UUID and name. */
public class GameProfileCache {
    private final Map<UUID, GameProfile> byId = new HashMap<>();
    private final Map<String, GameProfile> byName = new HashMap<>();

    /** add */
    public void m_10991_(GameProfile p) {
        byId.put(p.getId(), p);
        byName.put(p.getName().toLowerCase(java.util.Locale.ROOT), p);
    }

    /** get(uuid) */
    public Optional<GameProfile> m_11002_(UUID id) { return Optional.ofNullable(byId.get(id)); }

    /** get(name) */
    public Optional<GameProfile> m_10996_(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(java.util.Locale.ROOT)));
    }
}
