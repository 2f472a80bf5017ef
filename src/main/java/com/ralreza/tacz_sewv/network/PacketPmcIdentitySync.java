/*
 * Carries a player's applied PMC identity from server to client for the TDT screen. On the server,
 * sendTo reads the player's identity and voice, adds the active name-pool category keys and sends
 * the packet to that player alone. The client decodes six strings and the category list in the
 * order encode writes them. On the main thread it then stores them with TdtScreen and refreshes a
 * TdtScreen that is open.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.client.TdtScreen;
import com.ralreza.tacz_sewv.crew.NamePools;
import com.ralreza.tacz_sewv.crew.PmcIdentityPreference;
import com.ralreza.tacz_sewv.crew.VoicePreference;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Server → client: the player's applied PMC identity and the server's name categories, for the TDT screen. */
public final class PacketPmcIdentitySync {
    /**
     * The six strings travel in declaration order, and encode and the buffer constructor must keep
     * that same order or the fields arrive swapped on the client.
     */
    private final String company;
    private final String pool;
    private final String logo;
    private final String url;
    private final String names;
    private final String voice;
    private final List<String> categories;

    private PacketPmcIdentitySync(String company, String pool, String logo, String url, String names,
                                  String voice, List<String> categories) {
        this.company = company;
        this.pool = pool;
        this.logo = logo;
        this.url = url;
        this.names = names;
        this.voice = voice;
        this.categories = categories;
    }

    public PacketPmcIdentitySync(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the six reads fill company through voice in
        // the order encode wrote them. The category list comes last, as a var-int count followed
        // by that many strings.
        this(buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.m_130277_(),
                buf.m_130277_(), buf.m_236845_(FriendlyByteBuf::m_130277_));
    }

    /** Sends the player's identity to the player. */
    public static void sendTo(ServerPlayer player) {
        PmcIdentityPreference.PmcIdentity id = PmcIdentityPreference.get(player.f_8924_, player.m_20148_());
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PacketPmcIdentitySync(
                id.company(), id.logoPool(), id.logoId(), id.logoUrl(), id.names(), VoicePreference.get(player),
                NamePools.active().categoryKeys()));
    }

    public void encode(FriendlyByteBuf buf) {
        for (String s : new String[]{company, pool, logo, url, names, voice}) buf.m_130070_(s);
        buf.m_236828_(categories, FriendlyByteBuf::m_130070_);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> this::applyClient));
        ctx.get().setPacketHandled(true);
    }

    /**
     * receiveIdentitySync runs first so that an open screen's refresh reads the new values.
     */
    private void applyClient() {
        TdtScreen.receiveIdentitySync(company, pool, logo, url, names, voice, categories);
        // An open screen pushes the (possibly rebased) draft back into its boxes.
        if (Minecraft.m_91087_().f_91080_ instanceof TdtScreen open) open.onIdentitySynced();
    }
}
