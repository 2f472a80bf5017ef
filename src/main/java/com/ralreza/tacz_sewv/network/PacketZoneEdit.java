package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.zone.SpawnZoneData;
import com.ralreza.tacz_sewv.zone.ZoneGeometry;
import com.ralreza.tacz_sewv.zone.ZoneType;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: one map-drawing stroke, a batch of chunks to overwrite. */
public class PacketZoneEdit {

    /**
     * These byte values are the wire format and must match on client and server. The handler drops
     * a stroke with any other value.
     */
    public static final byte ERASE = 0;
    public static final byte SET_PRIORITY = 1;
    public static final byte SET_NOZONE = 2;

    /** Upper bound on the chunks one stroke packet may carry. */
    public static final int MAX_CHUNKS = 4096;

    private final byte action;
    private final long[] chunks;

    public PacketZoneEdit(byte action, long[] chunks) {
        this.action = action;
        this.chunks = chunks;
    }

    public PacketZoneEdit(FriendlyByteBuf buf) {
        this.action = buf.readByte();
        int n = buf.m_130242_();
        // Reject before allocating: a forged huge count must not buy server memory.
        if (n < 0 || n > MAX_CHUNKS) {
            throw new IllegalArgumentException("zone stroke too large: " + n);
        }
        this.chunks = new long[n];
        for (int i = 0; i < n; i++) {
            // Each long is a packed chunk position, unpacked with ZoneGeometry.x and z.
            chunks[i] = buf.readLong();
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(action);
        // The decoder throws on a count above MAX_CHUNKS, so a longer stroke must be split over
        // several packets.
        buf.m_130130_(chunks.length);
        for (long c : chunks) {
            buf.writeLong(c);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // There is no sender for a packet that did not come from a player, so it is ignored.
            ServerPlayer sender = ctx.get().getSender();
            // Only operators (permission level 2) may edit zones.
            if (sender == null || !sender.m_20310_(2)) {
                return;
            }
            ZoneType type = switch (action) {
                // ERASE maps to NEUTRAL, which is what picks the "erased" message below.
                case ERASE -> ZoneType.NEUTRAL;
                case SET_PRIORITY -> ZoneType.PRIORITY;
                case SET_NOZONE -> ZoneType.NOZONE;
                default -> null;
            };
            if (type == null) {
                // An unknown action byte skips the whole stroke packet.
                return;
            }
            SpawnZoneData data = SpawnZoneData.get(sender.m_284548_());
            int changed = 0;
            for (long c : chunks) {
                // Only chunks that setManual reports as changed are counted.
                if (data.setManual(ZoneGeometry.x(c), ZoneGeometry.z(c), type)) {
                    changed++;
                }
            }
            // Tell the editor how many chunks the stroke changed.
            sender.m_5661_(Component.m_237110_(
                    type == ZoneType.NEUTRAL
                            ? "gui.tacz_sewv.zones.draw.erased"
                            : "gui.tacz_sewv.zones.draw.painted", changed), true);
        });
        // The packet is marked handled even when the work above drops it.
        ctx.get().setPacketHandled(true);
    }
}
