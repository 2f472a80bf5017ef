/*
 * Tells the client to open a helipad's screen with the pad position, its clearance status, an
 * optional obstruction position and whether the pad is occupied. Unlike the other site packets it
 * is read through a static decode method. handle gives the record to SiteGuiClient and then to
 * HelipadScreen.
 */
package com.ralreza.tacz_sewv.network;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.ralreza.tacz_sewv.airport.HelipadClearance;
import com.ralreza.tacz_sewv.block.HelipadBlockEntity;
import com.ralreza.tacz_sewv.client.SiteGuiClient;
import com.ralreza.tacz_sewv.client.gui.HelipadScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: open the helipad GUI: pad, clearance status, where the clearance is blocked
 * (null when not known) and whether a vehicle stands on the pad.
 */
public record PacketOpenHelipadGui(BlockPos pos, HelipadClearance.Status status, @Nullable BlockPos obstruction,
                                   boolean occupied) {

    /**
     * Takes only the position from the pad block entity; status, obstruction and occupancy come
     * from the caller.
     */
    public static PacketOpenHelipadGui of(HelipadBlockEntity pad, HelipadClearance.Status status,
                                          @Nullable BlockPos obstruction, boolean occupied) {
        return new PacketOpenHelipadGui(pad.m_58899_(), status, obstruction, occupied);
    }

    public static PacketOpenHelipadGui decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        HelipadClearance.Status[] all = HelipadClearance.Status.values();
        int s = buf.m_130242_();
        // An out-of-range status index falls back to NONE instead of throwing. With four statuses,
        // for instance, a read of 4 or -1 yields NONE.
        HelipadClearance.Status status = s >= 0 && s < all.length ? all[s] : HelipadClearance.Status.NONE;
        // The obstruction is preceded by a presence flag as in encode; the occupied flag always
        // comes last.
        BlockPos obstruction = buf.readBoolean() ? buf.m_130135_() : null;
        return new PacketOpenHelipadGui(pos, status, obstruction, buf.readBoolean());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        // Status goes as its ordinal, which decode checks against the same values() array.
        buf.m_130130_(status.ordinal());
        buf.writeBoolean(obstruction != null);
        if (obstruction != null) buf.m_130064_(obstruction);
        buf.writeBoolean(occupied);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            SiteGuiClient.accept(this);
            HelipadScreen.open(this);
        }));
        ctx.get().setPacketHandled(true);
    }
}
