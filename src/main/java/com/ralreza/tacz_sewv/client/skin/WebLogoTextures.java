/*
 * Turns logo previews sent by the server into dynamic GUI textures and reports each result to
 * TdtScreen. A PNG is decoded only for a valid id with no error that has no texture yet. It is
 * registered under tacz_sewv:dynamic/web_logo/<id>, and the id is mapped to that location. clear()
 * unregisters every texture and empties the map, so a later payload for the same id is decoded
 * again.
 */
package com.ralreza.tacz_sewv.client.skin;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;
import com.ralreza.tacz_sewv.client.TdtScreen;
import com.ralreza.tacz_sewv.skin.WebLogoCache;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.slf4j.Logger;

/** Client-side texture bridge for remote web logos. */
@OnlyIn(Dist.CLIENT)
public final class WebLogoTextures {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Logo id to its registered texture; an entry exists only while the texture is registered.
     */
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();

    private WebLogoTextures() {
    }

    /** Converts one server preview payload into a helmet GUI texture. */
    public static void receive(String url,
                               String id,
                               String error,
                               byte[] png) {
        // A repeated id skips decoding but is still reported to the screen as a success.
        if (error.isEmpty() && WebLogoCache.isId(id)
            && !TEXTURES.containsKey(id)) {
            try {
                NativeImage image = NativeImage.m_85058_(new ByteArrayInputStream(png));
                // An image wider or taller than WebLogoCache.SIZE is closed here to free its
                // native memory and becomes a "format" error.
                if (image.m_84982_() > WebLogoCache.SIZE || image.m_85084_() > WebLogoCache.SIZE) {
                    image.close();
                    error = "format";
                } else {
                    ResourceLocation loc = new ResourceLocation("tacz_sewv",
                        "dynamic/web_logo/" + id);
                    Minecraft.m_91087_().m_91097_().m_118495_(
                        loc, new DynamicTexture(image));
                    TEXTURES.put(id, loc);
                    // Resets HelmetLogoTextures once a new logo is available.
                    HelmetLogoTextures.clear();
                }
            } catch (Exception e) {
                LOGGER.warn("[sewv-web-logo] bad image from server for {}: {}",
                    id, e.toString());
                // Any decode or registration failure is logged and reported as a "format" error.
                error = "format";
            }
        }
        // The screen gets the id only on success; on failure it gets an empty id and the error
        // code.
        TdtScreen.receiveWebLogo(url, error.isEmpty() ? id : "", error);
    }

    @Nullable
    public static ResourceLocation texture(String id) {
        return TEXTURES.get(id);
    }

    public static void clear() {
        for (ResourceLocation loc : TEXTURES.values()) {
            Minecraft.m_91087_().m_91097_().m_118513_(loc);
        }
        TEXTURES.clear();
    }
}
