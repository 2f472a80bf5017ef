package com.ralreza.tacz_sewv.invasion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import com.ralreza.tacz_sewv.block.TeamBaseBlockEntity;
import com.ralreza.tacz_sewv.crew.CrewFacts;
import com.ralreza.tacz_sewv.map.FactionColors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.scores.PlayerTeam;

/** The invasion HUD model sent to clients: the node slots and their capture state. */
public final class InvasionHud {
    private InvasionHud() {}

    /** One node on the map; kind 1 = capture point, otherwise a team base. */
    public record Slot(int kind, BlockPos pos) {}

    /** A slot's state; sides are 0 = neutral, 1 = team A, 2 = team B. */
    public record SlotState(int ownerSide, int conquerSide, float progress, boolean capturing) {}

    /** Slots and states share indices; colours are ARGB. */
    public record Snapshot(List<Slot> slots, List<SlotState> states, int colorA, int colorB, int colorNeutral,
                           String teamA, String teamB) {}

    /**
     * The level's HUD state from its loaded team bases (every node is a team base, kind 0); null when
     * it has none, as no invasion runs there. Team A and team B are the first two teams the bases
     * name: the teams holding them, in layout order, then their enemy teams. A base held or taken by
     * any other team shows as neutral.
     */
    @Nullable
    public static Snapshot of(ServerLevel level) {
        Collection<TeamBaseBlockEntity> bases = InvasionSpawn.findTeamBases(level);
        if (bases.isEmpty()) return null;
        Set<String> teams = new LinkedHashSet<>();
        for (TeamBaseBlockEntity be : bases) if (!be.getAssignedTeam().isEmpty()) teams.add(be.getAssignedTeam());
        for (TeamBaseBlockEntity be : bases) teams.addAll(be.getEnemyTeams());
        Iterator<String> it = teams.iterator();
        String a = it.hasNext() ? it.next() : "";
        String b = it.hasNext() ? it.next() : "";
        List<Slot> slots = new ArrayList<>();
        List<SlotState> states = new ArrayList<>();
        for (TeamBaseBlockEntity be : bases) {
            slots.add(new Slot(0, be.m_58899_()));
            String capturer = be.getCaptureTeam();
            states.add(new SlotState(side(be.getAssignedTeam(), a, b), side(capturer, a, b),
                    (float) be.getCaptureSeconds() / be.getTimeToCaptureSeconds(), !capturer.isEmpty()));
        }
        return new Snapshot(slots, states, teamArgb(level, a, bases), teamArgb(level, b, bases),
                FactionColors.configArgb(null), a, b);
    }

    private static int side(String team, String a, String b) {
        if (team.isEmpty()) return 0;
        return team.equals(a) ? 1 : team.equals(b) ? 2 : 0;
    }

    /**
     * The scoreboard team's colour; a team with none takes the faction colour of the crew of the
     * first base it holds, and one holding no base the neutral grey.
     */
    private static int teamArgb(ServerLevel level, String team, Collection<TeamBaseBlockEntity> bases) {
        PlayerTeam t = team.isEmpty() ? null : level.m_6188_().m_83489_(team);
        Integer rgb = t == null ? null : t.m_7414_().m_126665_();
        if (rgb != null) return 0xFF000000 | rgb;
        for (TeamBaseBlockEntity be : bases) {
            if (be.getAssignedTeam().equals(team)) {
                return FactionColors.configArgb(CrewFacts.Faction.valueOf(be.getCrewFaction().name()));
            }
        }
        return FactionColors.configArgb(null);
    }
}
