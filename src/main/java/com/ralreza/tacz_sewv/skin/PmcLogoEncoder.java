package com.ralreza.tacz_sewv.skin;

import com.ralreza.tacz_sewv.crew.PmcIdentityPreference;
import com.ralreza.tacz_sewv.crew.PmcIdentityPreference.PmcIdentity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Encodes an owner's PMC logo as the stamp clients draw: {@code <pool>/<icon>}. A web logo the
 * server has not loaded yet encodes as the default logo. Stamps are cached per owner until
 * {@link #invalidateCache()}.
 */
public final class PmcLogoEncoder {

    private static final Map<UUID, String> CACHE = new HashMap<>();

    private PmcLogoEncoder() {}

    public static String encode(MinecraftServer server, UUID owner) {
        return CACHE.computeIfAbsent(owner, o -> {
            PmcIdentity id = PmcIdentityPreference.get(server, o);
            if (WebLogoCache.POOL.equals(id.logoPool()) && !WebLogoCache.has(id.logoId())) id = PmcIdentity.DEFAULT;
            return id.logoPool() + "/" + id.logoId();
        });
    }

    /** Forget every stamp, so the next encode reads identities and loaded web logos afresh. */
    public static void invalidateCache() {
        CACHE.clear();
    }
}
