package com.ralreza.tacz_sewv.invasion;

import com.ralreza.tacz_sewv.block.TeamBaseBlockEntity;
import com.ralreza.tacz_sewv.debug.SewvDiag;
import com.ralreza.tacz_sewv.diplomacy.DiplomacyData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Materializes the invasion alliances (ALLY within a team, ENEMY toward the
 * teams a base lists as enemies) as invasion diplomacy entries, and clears
 * them again.
 */
public final class InvasionDiplomacy {
    private InvasionDiplomacy() {}

    /** Sync for all team bases in the level. */
    public static void sync(ServerLevel level) {
        sync(level, InvasionSpawn.findTeamBases(level));
    }

    /**
     * Rebuild the invasion entries from the assigned teams of {@code live} and
     * their enemy teams, replacing the previous invasion entries.
     */
    public static void sync(ServerLevel level, Collection<TeamBaseBlockEntity> live) {
        ServerScoreboard board = level.m_6188_();
        // Team -> enemy teams, merged over all bases of that team.
        Map<String, Set<String>> enemiesOf = new LinkedHashMap<>();
        // Bases with no assigned team add nothing, and their enemy lists are dropped.
        for (TeamBaseBlockEntity base : live) {
            String team = base.getAssignedTeam();
            if (team == null || team.isEmpty()) continue;
            enemiesOf.computeIfAbsent(team, teamName -> new LinkedHashSet<>()).addAll(base.getEnemyTeams());
        }
        List<DiplomacyData.Entry> entries = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : enemiesOf.entrySet()) {
            // A team name not on the scoreboard has no members and yields no entries.
            List<String> members = members(board, e.getKey());
            // Each unordered pair of members once: three members give three ALLY entries.
            for (int i = 0; i < members.size(); i++) {
                for (int j = i + 1; j < members.size(); j++) {
                    entries.add(pair(members.get(i), members.get(j), DiplomacyData.Relation.ALLY));
                }
            }
            for (String enemyTeam : e.getValue()) {
                // A team listing itself as enemy is skipped, so members are never both ally and
                // enemy.
                if (enemyTeam.equals(e.getKey())) continue;
                for (String enemy : members(board, enemyTeam)) {
                    for (String member : members) {
                        // If two teams list each other, each pair appears twice, once from each
                        // side in swapped order.
                        entries.add(pair(member, enemy, DiplomacyData.Relation.ENEMY));
                    }
                }
            }
        }
        // Replaces the whole invasion set, so teams no longer among live bases lose their entries.
        DiplomacyData.get(level).setInvasion(entries);
        SewvDiag.diplomacy("invasion sync teams={} entries={}", enemiesOf.keySet(), entries.size());
    }

    public static void clear(ServerLevel level) {
        DiplomacyData.get(level).clearInvasion();
    }

    private static List<String> members(Scoreboard board, String teamName) {
        PlayerTeam team = board.m_83489_(teamName);
        // Copied so later scoreboard changes do not alter the list during the loops.
        return team == null ? List.of() : List.copyOf(team.m_6809_());
    }

    private static DiplomacyData.Entry pair(String a, String b, DiplomacyData.Relation relation) {
        return new DiplomacyData.Entry(DiplomacyData.Subject.player(a), DiplomacyData.Subject.player(b), relation, true);
    }
}
