/*
 * Sends the force kind a player picked on the invasion deploy prompt to the server. There it is
 * handed to InvasionDeploy together with the sending player.
 */
package com.ralreza.tacz_sewv.network;

import java.util.function.Supplier;

import com.ralreza.tacz_sewv.invasion.InvasionDeploy;
import com.ralreza.tacz_sewv.invasion.force.ForceKind;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: the force kind picked on the deploy prompt. */
public record PacketInvasionDeployChoice(ForceKind kind) {

    public PacketInvasionDeployChoice(FriendlyByteBuf buf) {
        // The kind travels as its enum ordinal in a varint, and fromOrdinal maps it back, so both
        // sides need the same ForceKind constant order.
        this(ForceKind.fromOrdinal(buf.m_130242_()));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(kind.ordinal());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // InvasionDeploy only honours kinds its pending offer contained.
            if (sender != null) InvasionDeploy.choose(sender, kind);
        });
        ctx.get().setPacketHandled(true);
    }
}
