// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.GameType (not served by any registry).
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

/** A game mode. */
public enum GameType {
    SURVIVAL("survival"), CREATIVE("creative"), ADVENTURE("adventure"), SPECTATOR("spectator");

    private final String name;

    GameType(String name) { this.name = name; }

    /** getName */
    public String m_46405_() { return name; }

    /** isCreative, isSurvival */
    public boolean m_46408_() { return this == CREATIVE; }
    public boolean m_46409_() { return this == SURVIVAL || this == ADVENTURE; }

    /** updatePlayerAbilities */
    public void m_46398_(Abilities a) {
        a.f_35936_ = this == CREATIVE || this == SPECTATOR;
        a.f_35937_ = this == CREATIVE;
        a.f_35934_ = this == CREATIVE || this == SPECTATOR;
        // Spectators keep f_35935_ unchanged here, unlike Minecraft, which also turns flying on
        // for them.
        if (!a.f_35936_) a.f_35935_ = false;
        a.f_35938_ = this != ADVENTURE && this != SPECTATOR;
    }
}
