/*
 * Carries one waypoint drag from client to server: the order kind, a batch id, the unit ids, the
 * index of the dragged node, its new block position and two flags. encode writes the fields in a
 * fixed order, and the buffer constructor reads them back in that same order. On the server, the
 * enqueued work hands them unchanged to WaypointEdits.apply.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.map.MarkerOrder;
import com.ralreza.tacz_sewv.order.WaypointEdits;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: drag one waypoint of a marker order. The handler only
 * requires a sender and defers the rest to {@link WaypointEdits#apply}.
 */
public class PacketMoveWaypoint {

    private final MarkerOrder.Type kind;
    private final long batch;
    private final List<Integer> unitIds;
    private final int node;
    private final BlockPos to;
    private final boolean fin;
    private final boolean detach;

    public PacketMoveWaypoint(MarkerOrder.Type kind, long batch, List<Integer> unitIds,
                              int node, BlockPos to, boolean fin, boolean detach) {
        this.kind = kind;
        this.batch = batch;
        this.unitIds = unitIds;
        this.node = node;
        this.to = to;
        this.fin = fin;
        this.detach = detach;
    }

    public PacketMoveWaypoint(FriendlyByteBuf buf) {
        // encode writes the kind's ordinal as one byte, so decoding relies on byId mapping that
        // same number back to its constant.
        this.kind = MarkerOrder.Type.byId(buf.readByte());
        this.batch = buf.readLong();
        // Unit ids are written inline in encode but read through PacketLists.readUnitIds, so that
        // helper must read the same layout of a length followed by one varint per id.
        this.unitIds = PacketLists.readUnitIds(buf);
        this.node = buf.m_130242_();
        this.to = BlockPos.m_122022_(buf.readLong());
        // Both booleans share one byte: bit value 1 is fin and bit value 2 is detach, so a byte of
        // 3 sets both.
        byte flags = buf.readByte();
        this.fin = (flags & 1) != 0;
        this.detach = (flags & 2) != 0;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(kind.ordinal());
        buf.writeLong(batch);
        buf.m_236828_(unitIds, (b, id) -> b.m_130130_(id));
        buf.m_130130_(node);
        buf.writeLong(to.m_121878_());
        buf.writeByte((fin ? 1 : 0) | (detach ? 2 : 0));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // Packets without a player sender are ignored, and nothing is applied.
            if (sender == null) return;
            WaypointEdits.apply(sender, kind, batch, unitIds, node, to, fin, detach);
        });
        ctx.get().setPacketHandled(true);
    }
}
