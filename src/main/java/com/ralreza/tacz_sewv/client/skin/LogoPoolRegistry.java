package com.ralreza.tacz_sewv.client.skin;

import com.ralreza.tacz_sewv.skin.WebLogoCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The logo pools the client can draw: each folder {@code assets/tacz_sewv/textures/logo/<pool>/}
 * is a pool and each PNG in it an icon. The web pool {@code pmc_web} is served by
 * {@link WebLogoTextures}.
 */
@OnlyIn(Dist.CLIENT)
public final class LogoPoolRegistry {
    private static final String FOLDER = "textures/logo";
    private static final String DEFAULT_POOL = "pmc_default";
    private static final String DEFAULT_ICON = "pmc_1";

    /** Pool → sorted icon ids, read from the resources on first use. */
    @Nullable
    private static Map<String, List<String>> pools;

    private LogoPoolRegistry() {}

    private static Map<String, List<String>> pools() {
        if (pools == null) {
            Map<String, List<String>> found = new TreeMap<>();
            for (ResourceLocation id : Minecraft.m_91087_().m_91098_()
                    .m_214159_(FOLDER, rl -> rl.m_135815_().endsWith(".png")).keySet()) {
                if (!"tacz_sewv".equals(id.m_135827_())) continue;
                String[] parts = id.m_135815_().substring(FOLDER.length() + 1).split("/");
                if (parts.length != 2) continue;
                found.computeIfAbsent(parts[0], p -> new ArrayList<>())
                        .add(parts[1].substring(0, parts[1].length() - ".png".length()));
            }
            found.values().forEach(icons -> icons.sort(null));
            pools = found;
        }
        return pools;
    }

    public static Iterable<String> poolIds() {
        return pools().keySet();
    }

    /** The icon ids of {@code pool}; empty for an unknown pool (and for the web pool). */
    public static List<String> iconsIn(String pool) {
        return pools().getOrDefault(pool, List.of());
    }

    /** The texture of one icon, or null when the client has none. */
    @Nullable
    public static ResourceLocation texture(String pool, String icon) {
        if (WebLogoCache.POOL.equals(pool)) return WebLogoTextures.texture(icon);
        return iconsIn(pool).contains(icon)
                ? new ResourceLocation("tacz_sewv", FOLDER + "/" + pool + "/" + icon + ".png") : null;
    }

    /** The default logo's texture, or null when it is not installed. */
    @Nullable
    public static ResourceLocation defaultTexture() {
        return texture(DEFAULT_POOL, DEFAULT_ICON);
    }
}
