/*
 * Tells the client to open a runway's airport settings screen, carrying its position, length,
 * width, heading and cleared flag. open builds the record from a runway block entity. On the
 * client the record is handed to SiteGuiClient before AirportScreen opens with it.
 */
package com.ralreza.tacz_sewv.network;

import java.util.function.Supplier;

import com.ralreza.tacz_sewv.block.RunwayBlockEntity;
import com.ralreza.tacz_sewv.client.SiteGuiClient;
import com.ralreza.tacz_sewv.client.gui.AirportScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: open the airport settings GUI of a runway. */
public record PacketOpenAirportGui(BlockPos pos, int length, int width, Direction heading, boolean cleared) {

    public static PacketOpenAirportGui open(RunwayBlockEntity be) {
        return new PacketOpenAirportGui(be.m_58899_(), be.length(), be.width(), be.heading(), be.cleared());
    }

    public PacketOpenAirportGui(FriendlyByteBuf buf) {
        // The heading travels as the direction's 3D data value in a varint and is mapped back with
        // Direction's matching lookup.
        this(buf.m_130135_(), buf.m_130242_(), buf.m_130242_(), Direction.m_122376_(buf.m_130242_()), buf.readBoolean());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130130_(length);
        buf.m_130130_(width);
        buf.m_130130_(heading.m_122411_());
        buf.writeBoolean(cleared);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Both client calls run inside the DistExecutor guard, so a dedicated server never touches
        // the screen classes.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            SiteGuiClient.accept(this);
            AirportScreen.open(this);
        }));
        ctx.get().setPacketHandled(true);
    }
}
