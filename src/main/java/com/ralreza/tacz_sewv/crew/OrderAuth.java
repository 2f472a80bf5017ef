package com.ralreza.tacz_sewv.crew;

import com.ralreza.tacz_sewv.debug.SewvDiag;
import com.ralreza.tacz_sewv.diplomacy.SideRelations;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** Whether a player may order a PMC unit: its owner, or a member of the owner's scoreboard team. */
public final class OrderAuth {

    private OrderAuth() { }

    /** {@code tag} names the order in the refusal diagnostic. */
    public static boolean check(ServerPlayer issuer, PmcUnitEntity pmc, String tag) {
        UUID owner = pmc.getOwnerUUID();
        Scoreboard board = issuer.m_9236_().m_6188_();
        String ownerName = owner == null ? null : SideRelations.profileName(issuer.f_8924_, owner);
        VehicleAccess.Viewer viewer = new VehicleAccess.Viewer(issuer.m_20148_(), team(board, issuer.m_6302_()));
        // An unowned unit takes no player orders.
        if (VehicleAccess.authorized(viewer, owner, team(board, ownerName))) return true;
        SewvDiag.command("{}: {} may not order unit {}", tag, issuer.m_6302_(), pmc.m_19879_());
        return false;
    }

    @Nullable
    private static String team(Scoreboard board, @Nullable String name) {
        PlayerTeam t = name == null ? null : board.m_83500_(name);
        return t == null ? null : t.m_5758_();
    }
}
