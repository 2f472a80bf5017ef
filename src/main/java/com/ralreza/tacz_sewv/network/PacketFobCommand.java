package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.fob.FobInstance;
import com.ralreza.tacz_sewv.fob.FobManager;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: the FOB command screen's switches for the FOB whose bench is at {@link #pos}:
 * FOB command (residents patrol) and scramble.
 */
public record PacketFobCommand(BlockPos pos, boolean command, boolean scramble) {

    public PacketFobCommand(FriendlyByteBuf buf) {
        this(buf.m_130135_(), buf.readBoolean(), buf.readBoolean());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.writeBoolean(command);
        buf.writeBoolean(scramble);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            FobManager mgr = FobManager.get(sender.m_284548_());
            FobInstance fob = mgr.getFob(pos);
            // Only the owner commands the FOB, as only the owner gets the bench's GUI.
            if (fob == null || !sender.m_20148_().equals(fob.owner)) return;
            fob.fobCommandActive = command;
            fob.scrambleActive = scramble;
            mgr.changed();
        });
        ctx.get().setPacketHandled(true);
    }
}
