/*
 * Sends the mine ids held for the PMC faction in the player's level by WorldVehiclePools to that
 * player, where FieldChoice.setMinePool receives them on the client main thread. The ids travel as
 * a list of strings, and encode and decode both pass 256 as the limit for each string.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.radial.FieldChoice;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server -> client: the player's world PMC mine pool, handed to FieldChoice.
 */
public class PacketMinePool {

    /**
     * Immutable on the sending side, because the constructor copies the caller's list.
     */
    private final List<String> ids;

    public PacketMinePool(List<String> ids) {
        this.ids = List.copyOf(ids);
    }

    public PacketMinePool(FriendlyByteBuf buf) {
        // Each entry is read with the same 256 limit that encode writes with, so the two sides
        // agree.
        this.ids = buf.m_236845_(b -> b.m_130136_(256));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_236828_(ids, (b, s) -> b.m_130072_(s, 256));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> FieldChoice.setMinePool(ids)));
        ctx.get().setPacketHandled(true);
    }

    /** Push the player's world mine pool down to that player. */
    public static void sendTo(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Only the PMC faction's MINE category is sent, taken from the pools of the player's
        // current level.
        List<String> ids = WorldVehiclePools.get(level).list(
                TankSpawner.TankFaction.PMC, WorldVehiclePools.Category.MINE);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new PacketMinePool(ids));
    }
}
