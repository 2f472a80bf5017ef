// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.PlayerInfo (not served by any registry).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

/** A tab-list entry. */
public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    /** getProfile */
    public GameProfile m_105312_() { return profile; }
}
