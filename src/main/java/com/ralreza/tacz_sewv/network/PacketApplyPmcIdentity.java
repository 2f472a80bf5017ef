/*
 * Carries a player's chosen PMC identity from client to server as six strings and applies it
 * there. The buffer constructor and encode use the same field order: company, names, voice, pool,
 * logo, url. Each string is capped on both read and write, so a string over its cap makes the read
 * or write fail rather than being cut short. handle defers apply to the server thread. apply
 * checks the name category and the logo choice, stores the identity, restamps what the player
 * owns, and replies with a sync packet.
 */
package com.ralreza.tacz_sewv.network;

import com.ralreza.tacz_sewv.crew.NamePools;
import com.ralreza.tacz_sewv.crew.PmcIdentityPreference;
import com.ralreza.tacz_sewv.crew.PmcIdentityPreference.PmcIdentity;
import com.ralreza.tacz_sewv.crew.VoicePreference;
import com.ralreza.tacz_sewv.skin.HelmetLogoSupport;
import com.ralreza.tacz_sewv.skin.PmcLogoEncoder;
import com.ralreza.tacz_sewv.skin.PmcVehicleLogoSupport;
import com.ralreza.tacz_sewv.skin.WebLogoCache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: store the sender's PMC identity, restamp the logos of what the sender owns,
 * and answer with {@link PacketPmcIdentitySync}.
 */
public final class PacketApplyPmcIdentity {
    /**
     * Character caps on the wire: MAX_COMPANY applies to the company name only. MAX_FIELD applies
     * to names, voice, pool and logo, and the URL uses WebLogoCache.MAX_URL.
     */
    private static final int MAX_COMPANY = 32;
    private static final int MAX_FIELD = 64;

    private final String company;
    private final String names;
    private final String voice;
    private final String pool;
    private final String logo;
    private final String url;

    public PacketApplyPmcIdentity(String company, String names, String voice, String pool, String logo, String url) {
        this.company = company;
        this.names = names;
        this.voice = voice;
        this.pool = pool;
        this.logo = logo;
        this.url = url;
    }

    public PacketApplyPmcIdentity(FriendlyByteBuf buf) {
        // Reads in exactly the order encode writes; a different order would shift every later
        // field.
        this(buf.m_130136_(MAX_COMPANY), buf.m_130136_(MAX_FIELD), buf.m_130136_(MAX_FIELD),
                buf.m_130136_(MAX_FIELD), buf.m_130136_(MAX_FIELD), buf.m_130136_(WebLogoCache.MAX_URL));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(company, MAX_COMPANY);
        buf.m_130072_(names, MAX_FIELD);
        buf.m_130072_(voice, MAX_FIELD);
        buf.m_130072_(pool, MAX_FIELD);
        buf.m_130072_(logo, MAX_FIELD);
        buf.m_130072_(url, WebLogoCache.MAX_URL);
    }

    /**
     * The work is queued for the server thread and marked handled at once; a null sender skips
     * apply entirely.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) apply(sender);
        });
        ctx.get().setPacketHandled(true);
    }

    private void apply(ServerPlayer player) {
        // Unknown categories fall back to random names; the voice is sanitized by VoicePreference.
        String category = NamePools.active().categoryKeys().contains(names) ? names : "RANDOM";
        VoicePreference.set(player, voice);
        PmcIdentity logoOf;
        // Web logo branch. The URL is stripped before its id is computed, so stray spaces do not
        // change the id. If web logos are off, or the sent logo id does not match the id of that
        // URL, the player's stored logo is kept rather than replaced by the default.
        if (WebLogoCache.POOL.equals(pool)) {
            // A web logo is taken only while web logos are on, and only under the id of its own URL.
            String u = url.strip();
            logoOf = WebLogoCache.enabled() && WebLogoCache.idFor(u).equals(logo)
                    ? new PmcIdentity("", "", pool, logo, u)
                    : PmcIdentityPreference.get(player.f_8924_, player.m_20148_());
        } else {
            // Other pools: a pool prefixed "pmc_" with a non-blank logo is taken as sent. Anything
            // else falls back to the default identity's logo, for example pool "pmc_x" with logo
            // "", or a pool without the prefix.
            logoOf = pool.startsWith("pmc_") && !logo.isBlank() ? new PmcIdentity("", "", pool, logo, "")
                    : PmcIdentity.DEFAULT;
        }
        // The company name is stored stripped, and the category and logo fields come from the
        // checks above. The store happens before the cache invalidation, restamps and sync reply
        // that follow it.
        PmcIdentityPreference.set(player.f_8924_, player.m_20148_(), new PmcIdentity(company.strip(), category,
                logoOf.logoPool(), logoOf.logoId(), logoOf.logoUrl()));
        // Logo encodings cached by PmcLogoEncoder are dropped once the new identity is stored.
        PmcLogoEncoder.invalidateCache();
        // Everyone needs the web logo to draw the new stamps.
        if (WebLogoCache.POOL.equals(logoOf.logoPool())) WebLogoCache.publish(logoOf.logoId());
        HelmetLogoSupport.restampOwned(player);
        PmcVehicleLogoSupport.restampOwned(player);
        PacketPmcIdentitySync.sendTo(player);
    }
}
