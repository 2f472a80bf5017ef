// Stand-in for Mojang authlib com.mojang.authlib.GameProfile (not served by any registry).
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

/** A player's account: UUID and name. */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() { return id; }

    public String getName() { return name; }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameProfile g && Objects.equals(id, g.id) && Objects.equals(name, g.name);
    }

    @Override
    public int hashCode() { return Objects.hash(id, name); }

    @Override
    public String toString() { return "GameProfile[id=" + id + ", name=" + name + "]"; }
}
