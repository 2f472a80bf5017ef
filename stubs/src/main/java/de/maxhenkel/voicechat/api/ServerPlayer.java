// Stand-in for the Simple Voice Chat API's ServerPlayer wrapper (not served by any registry).
package de.maxhenkel.voicechat.api;

import java.util.UUID;

/** A player as the voice chat API names it. */
public final class ServerPlayer {
    private final net.minecraft.server.level.ServerPlayer player;

    public ServerPlayer(net.minecraft.server.level.ServerPlayer player) {
        this.player = player;
    }

    public UUID getUuid() { return player.m_20148_(); }

    /** The game's player object. */
    public Object getPlayer() { return player; }
}
