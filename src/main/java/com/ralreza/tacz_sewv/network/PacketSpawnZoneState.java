/*
 * Ships one dimension's spawn-zone data from server to client. Three position layers are sent as
 * length-prefixed long arrays, then the beacons as parallel arrays of position, radius and powered
 * flag. On the client, handle passes the whole packet to ZoneViewClient on the main thread. The
 * decoder refuses oversized layers but trims the beacon count.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.zone.ZoneViewClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Состояние зон спавна измерения: сервер → клиент. Три слоя позиций (priority, manualNo, beaconNo)
 * и маяки параллельными массивами.
 */
public class PacketSpawnZoneState {
    /** Предел длины одного слоя; больший размер при приёме отвергается. */
    public static final int MAX_PER_LAYER = 20000;
    /** Предел числа маяков в пакете; лишнее обрезается. */
    private static final int MAX_BEACONS = 4096;

    public final String dimension;
    public final long[] priority;
    public final long[] manualNo;
    public final long[] beaconNo;
    /** Параллельные массивы маяков (один маяк — один индекс): BlockPos, радиус, питание. */
    public final long[] beaconPos;
    public final int[] beaconRadius;
    public final boolean[] beaconPowered;

    public PacketSpawnZoneState(String dimension, long[] priority, long[] manualNo, long[] beaconNo,
                                long[] beaconPos, int[] beaconRadius, boolean[] beaconPowered) {
        this.dimension = dimension;
        this.priority = priority;
        this.manualNo = manualNo;
        this.beaconNo = beaconNo;
        this.beaconPos = beaconPos;
        this.beaconRadius = beaconRadius;
        this.beaconPowered = beaconPowered;
    }

    public PacketSpawnZoneState(FriendlyByteBuf buf) {
        // The same bound of 256 is passed when encode writes the dimension, which keeps the two
        // calls paired.
        this.dimension = buf.m_130136_(256);
        this.priority = readLongs(buf, MAX_PER_LAYER);
        this.manualNo = readLongs(buf, MAX_PER_LAYER);
        this.beaconNo = readLongs(buf, MAX_PER_LAYER);
        // An over-limit beacon count is cut to 4096 here, and encode cuts the same way, so a
        // sender using encode never exceeds it.
        int n = Math.min(buf.m_130242_(), MAX_BEACONS);
        this.beaconPos = new long[n];
        this.beaconRadius = new int[n];
        this.beaconPowered = new boolean[n];
        for (int i = 0; i < n; i++) {
            this.beaconPos[i] = buf.readLong();
            // Радиус передаётся байтом, питание — флагом.
            this.beaconRadius[i] = buf.readByte();
            this.beaconPowered[i] = buf.readBoolean();
        }
    }

    private static long[] readLongs(FriendlyByteBuf buf, int max) {
        int n = buf.m_130242_();
        // A count of zero yields an empty array. A negative count, or one above max, throws and
        // aborts decoding of the whole packet.
        if (n < 0 || n > max) throw new IllegalArgumentException("zone layer too large: " + n);
        long[] out = new long[n];
        for (int i = 0; i < n; i++) out[i] = buf.readLong();
        return out;
    }

    private static void writeLongs(FriendlyByteBuf buf, long[] src) {
        buf.m_130130_(src.length);
        for (long l : src) buf.writeLong(l);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(this.dimension, 256);
        writeLongs(buf, this.priority);
        writeLongs(buf, this.manualNo);
        writeLongs(buf, this.beaconNo);
        // beaconRadius and beaconPowered must be at least as long as beaconPos, because both are
        // indexed by the positions' index.
        int n = Math.min(this.beaconPos.length, MAX_BEACONS);
        buf.m_130130_(n);
        for (int i = 0; i < n; i++) {
            buf.writeLong(this.beaconPos[i]);
            // writeByte keeps only the low 8 bits and readByte sign-extends them, so a radius
            // round-trips unchanged only within -128..127; for example, 200 comes back as -56.
            buf.writeByte(this.beaconRadius[i]);
            buf.writeBoolean(this.beaconPowered[i]);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ZoneViewClient.accept(this)));
        ctx.get().setPacketHandled(true);
    }
}
