package com.ralreza.tacz_sewv.client.skin;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Helmet logo stamps ({@code <pool>/<icon>}, see the server's PmcLogoEncoder) resolved to
 * textures, cached per stamp until {@link #clear()} (a new web logo may make a stamp drawable).
 */
@OnlyIn(Dist.CLIENT)
public final class HelmetLogoTextures {
    private static final Map<String, Optional<ResourceLocation>> CACHE = new HashMap<>();

    private HelmetLogoTextures() {}

    /** The texture for a helmet's stamp; the default logo when the stamp names nothing drawable; null for none. */
    @Nullable
    public static ResourceLocation texture(String stamp) {
        return CACHE.computeIfAbsent(stamp, s -> {
            int slash = s.indexOf('/');
            ResourceLocation tex = slash < 0 ? null : LogoPoolRegistry.texture(s.substring(0, slash), s.substring(slash + 1));
            return Optional.ofNullable(tex != null ? tex : LogoPoolRegistry.defaultTexture());
        }).orElse(null);
    }

    public static void clear() {
        CACHE.clear();
    }
}
