package com.ralreza.tacz_sewv.invasion;

import java.util.List;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** Invasion hostility: an invasion unit is hostile to the members of the teams stamped as its enemies. */
public final class InvasionHostility {
    private InvasionHostility() {}

    /** Whether {@code player}'s scoreboard team is among the enemy teams stamped on {@code pmc}. */
    public static boolean isEnemy(PmcUnitEntity pmc, ServerPlayer player) {
        PlayerTeam team = player.m_5647_();
        if (team == null) return false;
        ListTag enemies = pmc.getPersistentData().m_128437_(InvasionTags.ENEMIES, 8);
        for (int i = 0; i < enemies.size(); i++) {
            if (enemies.m_128778_(i).equals(team.m_5758_())) return true;
        }
        return false;
    }

    /** Writes {@code teams} as the entity's enemy teams, replacing earlier ones. */
    public static void stampEnemies(Entity entity, List<String> teams) {
        ListTag list = new ListTag();
        for (String t : teams) list.add(StringTag.m_129297_(t));
        entity.getPersistentData().m_128365_(InvasionTags.ENEMIES, list);
    }
}
