/*
 * Asks the server to toggle automatic orders for a group of units. Only the unit ids go over the
 * wire, and on the server thread handle runs the platoon_auto_orders pipeline for the sender.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.command.quick.QuickCommandPipeline;
import com.ralreza.tacz_sewv.command.quick.QuickCommandRegistry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: toggle automatic orders for the units' platoon. Runs the {@code platoon_auto_orders} order on the selection. */
public class PacketToggleAutoOrders {

    private final List<Integer> unitIds;

    public PacketToggleAutoOrders(List<Integer> unitIds) {
        this.unitIds = unitIds;
    }

    public PacketToggleAutoOrders(FriendlyByteBuf buf) {
        this.unitIds = PacketLists.readUnitIds(buf);
    }

    public void encode(FriendlyByteBuf buf) {
        PacketLists.writeUnitIds(buf, unitIds);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // Without a sending player there is no issuer, so nothing runs.
            if (sender == null) return;
            QuickCommandRegistry.pipeline("platoon_auto_orders")
                    .execute(sender, new QuickCommandPipeline.QuickCommandContext(unitIds, true, null));
        });
        ctx.get().setPacketHandled(true);
    }
}
