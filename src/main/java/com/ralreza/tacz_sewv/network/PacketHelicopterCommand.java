/*
 * Carries a helicopter order from client to server: the unit ids, a numeric command code, an
 * optional target block and an altitude. On the server only the LAND_HELIPAD code is acted on, by
 * running the quick_land_helipad pipeline on the ids. Any other code is logged at debug level with
 * the sender's name and dropped.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.TaczSewv;
import com.ralreza.tacz_sewv.command.quick.QuickCommandPipeline;
import com.ralreza.tacz_sewv.command.quick.QuickCommandRegistry;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: an order for the helicopters the selected units fly or ride, with an optional
 * target block and altitude. Command {@value #LAND_HELIPAD} runs the {@code quick_land_helipad}
 * order on the selection.
 */
public class PacketHelicopterCommand {

    /**
     * The command code that handle compares against; a client must send exactly 5 to trigger a
     * helipad landing.
     */
    public static final int LAND_HELIPAD = 5;

    private final List<Integer> unitIds;
    private final int command;
    @Nullable
    private final BlockPos target;
    private final int altitude;

    public PacketHelicopterCommand(List<Integer> unitIds, int command, @Nullable BlockPos target, int altitude) {
        this.unitIds = unitIds;
        this.command = command;
        this.target = target;
        this.altitude = altitude;
    }

    public PacketHelicopterCommand(FriendlyByteBuf buf) {
        this.unitIds = PacketLists.readUnitIds(buf);
        this.command = buf.m_130242_();
        // The target is preceded by a presence flag: false means null and no position follows,
        // matching encode. The altitude is read after it either way.
        this.target = buf.readBoolean() ? buf.m_130135_() : null;
        this.altitude = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        PacketLists.writeUnitIds(buf, unitIds);
        buf.m_130130_(command);
        buf.writeBoolean(target != null);
        // Writes the position only when the flag is true, so a null target costs one boolean on
        // the wire.
        if (target != null) buf.m_130064_(target);
        buf.m_130130_(altitude);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            // Only code 5 runs a pipeline. For example, code 3 reaches the else branch and
            // produces just a debug log line.
            if (command == LAND_HELIPAD) QuickCommandRegistry.pipeline("quick_land_helipad")
                    .execute(sender, new QuickCommandPipeline.QuickCommandContext(unitIds, true, null));
            else TaczSewv.LOGGER.debug("Helicopter command {} from {} is not known", command, sender.m_6302_());
        });
        ctx.get().setPacketHandled(true);
    }
}
