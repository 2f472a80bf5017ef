/*
 * Tells the client to open one of the FOB screens, with the FOB's command and scramble switches
 * and its vehicle and living counts. kind picks the screen by the COMMAND or PARKING constant. The
 * record goes to SiteGuiClient and then to FobScreen.open.
 */
package com.ralreza.tacz_sewv.network;

import java.util.function.Supplier;

import com.ralreza.tacz_sewv.client.SiteGuiClient;
import com.ralreza.tacz_sewv.client.gui.FobScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: open a FOB GUI ({@link #COMMAND} at the bench, {@link #PARKING} at a parking
 * field) with the FOB's state.
 */
public record PacketOpenFobGui(int kind, BlockPos pos, boolean commandActive, boolean scrambleActive,
                               int vehicles, int living) {
    /**
     * Values of kind; they travel as a varint and are not checked on read.
     */
    public static final int COMMAND = 0;
    public static final int PARKING = 1;

    public PacketOpenFobGui(FriendlyByteBuf buf) {
        // Read order: kind, position, the two switches, then the two counts as varints, the same
        // as encode.
        this(buf.m_130242_(), buf.m_130135_(), buf.readBoolean(), buf.readBoolean(), buf.m_130242_(), buf.m_130242_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(kind);
        buf.m_130064_(pos);
        buf.writeBoolean(commandActive);
        buf.writeBoolean(scrambleActive);
        buf.m_130130_(vehicles);
        buf.m_130130_(living);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            SiteGuiClient.accept(this);
            FobScreen.open(this);
        }));
        ctx.get().setPacketHandled(true);
    }
}
