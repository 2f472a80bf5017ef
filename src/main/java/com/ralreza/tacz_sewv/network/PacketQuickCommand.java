/*
 * Carries a quick-order request from client to server. On the wire come the order id, then the
 * unit ids and the explicit flag. A presence flag follows, with the aim position after it when
 * there is one, and last the route as a count and then its positions. On the server thread, handle
 * looks up the order's pipeline by id and runs it for the sending player, with a context built
 * from the decoded fields.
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
 * Client -> server: run the quick order {@code id} for the given units ({@code explicit} when they
 * are the player's selection, else the nearby scan) at the aimed block, if any, with the route
 * plotted on the world map (empty for none).
 */
public class PacketQuickCommand {

    private final String id;
    private final List<Integer> unitIds;
    private final boolean explicit;
    @Nullable
    private final BlockPos aim;
    private final List<BlockPos> route;

    /**
     * Orders without a world-map route use an empty route list.
     */
    public PacketQuickCommand(String id, List<Integer> unitIds, boolean explicit, @Nullable BlockPos aim) {
        this(id, unitIds, explicit, aim, List.of());
    }

    public PacketQuickCommand(String id, List<Integer> unitIds, boolean explicit, @Nullable BlockPos aim, List<BlockPos> route) {
        this.id = id;
        this.unitIds = unitIds;
        this.explicit = explicit;
        this.aim = aim;
        this.route = route;
    }

    public PacketQuickCommand(FriendlyByteBuf buf) {
        this.id = buf.m_130277_();
        this.unitIds = PacketLists.readUnitIds(buf);
        this.explicit = buf.readBoolean();
        // This flag guards the optional aim. When it is false no position follows and aim stays
        // null, because encode writes no position when aim is null.
        this.aim = buf.readBoolean() ? buf.m_130135_() : null;
        this.route = buf.m_236845_(FriendlyByteBuf::m_130135_);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(id);
        PacketLists.writeUnitIds(buf, unitIds);
        buf.writeBoolean(explicit);
        buf.writeBoolean(aim != null);
        if (aim != null) buf.m_130064_(aim);
        buf.m_236828_(route, FriendlyByteBuf::m_130064_);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // With no sending player the order has no issuer, so it is dropped.
            if (sender == null) return;
            QuickCommandPipeline pipeline = QuickCommandRegistry.pipeline(id);
            // An id with no registered pipeline is logged at debug level and ignored rather than
            // failing.
            if (pipeline == null) {
                TaczSewv.LOGGER.debug("Quick command {} from {} names no server pipeline", id, sender.m_6302_());
                return;
            }
            pipeline.execute(sender, new QuickCommandPipeline.QuickCommandContext(unitIds, explicit, aim, route));
        });
        ctx.get().setPacketHandled(true);
    }
}
