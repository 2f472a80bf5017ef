/*
 * Carries a fetched logo from the server to the client. The ok and error factories build it on the
 * server, encode writes the url, id, error and png in that order, and the buffer constructor reads
 * them back in the same order. handle queues delivery to the main thread and passes the fields to
 * WebLogoTextures.receive only on the client dist.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.skin.WebLogoTextures;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: a fetched faction logo. A failed fetch ships an empty
 * {@code png} together with an error reason.
 */
public final class PacketWebLogo {

    /**
     * Upper bound on the logo bytes accepted when the packet is read back.
     */
    private static final int MAX_PNG = 65536;

    private final String url;
    private final String id;
    private final String error;
    private final byte[] png;

    private PacketWebLogo(String url, String id, String error, byte[] png) {
        this.url = url;
        this.id = id;
        this.error = error;
        this.png = png;
    }

    /** Successful fetch: the PNG bytes. */
    public static PacketWebLogo ok(String url, String id, byte[] png) {
        return new PacketWebLogo(url, id, "", png);
    }

    /** Failed fetch: no bytes, only a reason. */
    public static PacketWebLogo error(String url, String reason) {
        // A failure carries an empty id and a zero-length array, so the client always receives a
        // non-null png.
        return new PacketWebLogo(url, "", reason, new byte[0]);
    }

    public PacketWebLogo(FriendlyByteBuf buf) {
        this.url = buf.m_130136_(1024);
        this.id = buf.m_130136_(32);
        this.error = buf.m_130136_(32);
        this.png = buf.m_130101_(MAX_PNG);
    }

    public void encode(FriendlyByteBuf buf) {
        // URLs longer than 256 characters are cut to 256 before writing.
        buf.m_130072_(url.length() > 256 ? url.substring(0, 256) : url, 1024);
        buf.m_130072_(id, 32);
        buf.m_130072_(error, 32);
        buf.m_130087_(png);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> WebLogoTextures
                        .receive(url, id, error, png)));
        // Marked handled at once, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}
