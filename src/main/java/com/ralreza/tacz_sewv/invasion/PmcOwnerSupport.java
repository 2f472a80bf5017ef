package com.ralreza.tacz_sewv.invasion;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * PMC ownership: a PMC belongs to its owner player and, when fielded for a scoreboard team
 * ({@link InvasionTags#PMC_OWNER_TEAM}), to every member of that team.
 */
public final class PmcOwnerSupport {
    private PmcOwnerSupport() {}

    public static boolean isOwner(Player player, PmcUnitEntity pmc) {
        if (player.m_20148_().equals(pmc.getOwnerUUID())) return true;
        String team = ownerTeamOf(pmc);
        PlayerTeam own = player.m_5647_();
        return team != null && own != null && team.equals(own.m_5758_());
    }

    /** The owner team stamped on the PMC, or null when it has none. */
    @Nullable
    public static String ownerTeamOf(PmcUnitEntity pmc) {
        String team = pmc.getPersistentData().m_128461_(InvasionTags.PMC_OWNER_TEAM);
        return team.isEmpty() ? null : team;
    }

    /** Online members of {@code team} on the level's server. */
    public static Iterable<ServerPlayer> teamMembers(ServerLevel level, String team) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            if (playerOnTeam(p, team)) out.add(p);
        }
        return out;
    }

    public static boolean playerOnTeam(ServerPlayer player, String team) {
        PlayerTeam own = player.m_5647_();
        return own != null && own.m_5758_().equals(team);
    }
}
