/*
 * Asks the server to fetch a web logo by URL on behalf of the sending player. The server passes
 * the URL and sender to WebLogoCache.request on its main thread.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.skin.WebLogoCache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: fetch the web logo at {@code url}; answered with {@link PacketWebLogo}. */
public final class PacketFetchWebLogo {
    private final String url;

    public PacketFetchWebLogo(String url) {
        this.url = url;
    }

    public PacketFetchWebLogo(FriendlyByteBuf buf) {
        // Read and write both cap the URL at 1024 characters; a longer string fails instead of
        // being truncated.
        this.url = buf.m_130136_(1024);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(url, 1024);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) WebLogoCache.request(sender, url);
        });
        ctx.get().setPacketHandled(true);
    }
}
