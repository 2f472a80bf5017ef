/*
 * Sends a list of unit entity ids from client to server and runs the platoon_exit quick-command
 * pipeline on them for the sending player. The ids use the shared PacketLists codec in both
 * directions.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.command.quick.QuickCommandPipeline;
import com.ralreza.tacz_sewv.command.quick.QuickCommandRegistry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: take the units out of their platoon (formation group). Runs the {@code platoon_exit} order on the selection. */
public class PacketExitPlatoon {

    private final List<Integer> unitIds;

    public PacketExitPlatoon(List<Integer> unitIds) {
        this.unitIds = unitIds;
    }

    public PacketExitPlatoon(FriendlyByteBuf buf) {
        this.unitIds = PacketLists.readUnitIds(buf);
    }

    public void encode(FriendlyByteBuf buf) {
        PacketLists.writeUnitIds(buf, unitIds);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // A null sender returns before the pipeline is looked up, so only packets from a
            // player connection reach platoon_exit.
            if (sender == null) return;
            // The pipeline is found by name for each packet and gets the received ids unchanged,
            // with true and null as the other context values.
            QuickCommandRegistry.pipeline("platoon_exit")
                    .execute(sender, new QuickCommandPipeline.QuickCommandContext(unitIds, true, null));
        });
        ctx.get().setPacketHandled(true);
    }
}
