// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.Scoreboard (not served by any registry).
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

/** Teams and who is in them (by scoreboard name). */
public class Scoreboard {
    /**
     * Kept in creation order here; vanilla keeps teams in a plain hash map. So getPlayerTeams and
     * getTeamNames list teams in the order they were added.
     */
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    /** getPlayerTeam(teamName) */
    @Nullable
    public PlayerTeam m_83489_(String name) { return teamsByName.get(name); }

    /** addPlayerTeam(name) */
    public PlayerTeam m_83492_(String name) {
        if (teamsByName.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(this, name);
        teamsByName.put(name, t);
        return t;
    }

    /** removePlayerTeam */
    public void m_83475_(PlayerTeam team) {
        teamsByName.remove(team.m_5758_());
        for (String p : team.m_6809_()) teamsByPlayer.remove(p);
    }

    /** addPlayerToTeam */
    public boolean m_6546_(String player, PlayerTeam team) {
        if (m_83500_(player) != null) m_83495_(player);
        teamsByPlayer.put(player, team);
        return team.players.add(player);
    }

    /** removePlayerFromTeam(player) */
    public boolean m_83495_(String player) {
        PlayerTeam t = teamsByPlayer.remove(player);
        if (t == null) return false;
        t.players.remove(player);
        return true;
    }

    /** getPlayersTeam(player) */
    @Nullable
    public PlayerTeam m_83500_(String player) { return teamsByPlayer.get(player); }

    /** getPlayerTeams */
    public Collection<PlayerTeam> m_83491_() { return teamsByName.values(); }

    /** getTeamNames */
    public Collection<String> m_83488_() { return teamsByName.keySet(); }
}
