/*
 * Asks the server to send the requesting player their PMC identity. The packet carries no payload,
 * and handle answers on the server thread with PacketPmcIdentitySync.sendTo for the sender, or
 * does nothing when there is none.
 */
package com.ralreza.tacz_sewv.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: send me my applied PMC identity ({@link PacketPmcIdentitySync}). */
public final class PacketRequestPmcIdentity {

    public PacketRequestPmcIdentity() {
    }

    public PacketRequestPmcIdentity(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) PacketPmcIdentitySync.sendTo(sender);
        });
        ctx.get().setPacketHandled(true);
    }
}
