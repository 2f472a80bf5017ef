// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.Team (not served by any registry).
package net.minecraft.world.scores;

import java.util.Collection;

/** A scoreboard team. */
public abstract class Team {
    /** getName */
    public abstract String m_5758_();

    /** getPlayers */
    public abstract Collection<String> m_6809_();

    /** getColor: the team's text colour, RESET for none */
    public abstract net.minecraft.ChatFormatting m_7414_();

    /** isAlliedTo */
    public boolean m_83536_(Team other) { return other == this; }
}
