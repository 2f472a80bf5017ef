// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.PlayerTeam (not served by any registry).
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

/** A team of scoreboard names. */
public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    /**
     * Kept in join order here; vanilla keeps a team's players in a plain hash set.
     */
    final Set<String> players = new LinkedHashSet<>();
    private ChatFormatting color = ChatFormatting.RESET;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    @Override
    public String m_5758_() { return name; }

    @Override
    public Collection<String> m_6809_() { return players; }

    @Override
    public ChatFormatting m_7414_() { return color; }

    /** setColor */
    public void m_83351_(ChatFormatting color) { this.color = color; }
}
