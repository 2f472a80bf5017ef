// Stand-in for the Simple Voice Chat API's VoicechatConnection (not served by any registry).
package de.maxhenkel.voicechat.api;

/** A player's voice connection: connected while the player is online, disabled when they turned voice off. */
public final class VoicechatConnection {
    private final ServerPlayer player;
    private volatile boolean connected = true;
    private volatile boolean disabled;

    public VoicechatConnection(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }
    public boolean isConnected() { return connected; }
    public boolean isDisabled() { return disabled; }
    public void setConnected(boolean connected) { this.connected = connected; }
    public void setDisabled(boolean disabled) { this.disabled = disabled; }
}
