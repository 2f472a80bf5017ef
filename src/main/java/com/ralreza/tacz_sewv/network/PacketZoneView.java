package com.ralreza.tacz_sewv.network;

import java.util.function.Supplier;

import com.ralreza.tacz_sewv.zone.SpawnZoneViewers;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: the op zone view opened ({@code true}) or closed. */
public record PacketZoneView(boolean open) {

    public PacketZoneView(FriendlyByteBuf buf) {
        this(buf.readBoolean());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(open);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            // Only operators (permission level 2) get the zone stream; closing is always allowed.
            if (open && sender.m_20310_(2)) SpawnZoneViewers.open(sender);
            else SpawnZoneViewers.close(sender.m_20148_());
        });
        ctx.get().setPacketHandled(true);
    }
}
