package com.ralreza.tacz_sewv.fob;

import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketOpenFobGui;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/** Sends the FOB GUI packets. */
public final class FobNetworking {
    private FobNetworking() {}

    /** The parking GUI of the parking field at {@code pos}. */
    public static void openParkingGui(ServerPlayer player, BlockPos pos) {
        open(player, PacketOpenFobGui.PARKING, pos, FobManager.get(player.m_284548_()).getFobAt(pos, player.m_284548_()));
    }

    /** The command GUI of the FOB whose bench is at {@code pos}. */
    public static void openCommandGui(ServerPlayer player, BlockPos pos) {
        open(player, PacketOpenFobGui.COMMAND, pos, FobManager.get(player.m_284548_()).getFob(pos));
    }

    private static void open(ServerPlayer player, int kind, BlockPos pos, FobInstance fob) {
        if (fob == null) return;
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new PacketOpenFobGui(kind, pos, fob.fobCommandActive, fob.scrambleActive,
                        fob.assignedVehicles.size(), fob.assignedLiving.size()));
    }
}
