package com.ralreza.tacz_sewv.invasion;

import com.ralreza.tacz_sewv.block.TeamBaseBlockEntity;
import com.ralreza.tacz_sewv.invasion.force.TeamBaseConfig;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketTeamBaseConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/** Who may edit invasion nodes (operators, permission level 2), and opening the team base editor. */
public final class InvasionBlockEditor {
    private InvasionBlockEditor() {}

    public static boolean mayEdit(ServerPlayer player) {
        return player.m_20310_(2);
    }

    public static void deny(ServerPlayer player) {
        player.m_5661_(Component.m_237115_("message.tacz_sewv.invasion.editor.denied").m_130940_(ChatFormatting.RED), true);
    }

    /** Sends the base's configuration; the editor sends the edited copy back. */
    public static void openTeamBase(ServerPlayer player, TeamBaseBlockEntity be) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new PacketTeamBaseConfig(be.m_58899_(), TeamBaseConfig.of(be)));
    }
}
