package com.ralreza.tacz_sewv.order;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Order-report lines to the player who gave the order: results in chat, failures in red with the
 * unit's name.
 */
public final class OrderReport {
    private OrderReport() {}

    /** A finished or started order, already phrased by the caller. */
    public static void ok(ServerPlayer player, Component line) {
        if (player == null) return;
        player.m_213846_(line);
    }

    /** A unit dropped its order; nothing is sent when the owner is offline. */
    public static void fail(@Nullable Player owner, OrderFailure reason, AbstractUnit unit) {
        if (!(owner instanceof ServerPlayer player)) return;
        player.m_213846_(Component.m_237110_(reason.key(), unit.m_5446_()).m_130940_(ChatFormatting.RED));
    }
}
