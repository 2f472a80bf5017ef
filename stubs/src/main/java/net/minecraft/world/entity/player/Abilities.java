// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.player.Abilities (not served by any registry).
package net.minecraft.world.entity.player;

/** What a player may do in its game mode. */
public class Abilities {
    /** invulnerable, flying, mayfly, instabuild, mayBuild */
    public boolean f_35934_;
    public boolean f_35935_;
    public boolean f_35936_;
    public boolean f_35937_;
    public boolean f_35938_ = true;
}
