/*
 * Replaces the getDogTagIcon call in the render methods of both SBW vehicle renderers with
 * DogTagTextureCache.icon. The same helper, grid and path are passed on.
 */
package com.ralreza.tacz_sewv.mixin.perf;

import com.atsuishio.superbwarfare.client.renderer.entity.GeoVehicleRenderer;
import com.atsuishio.superbwarfare.client.renderer.entity.VehicleRenderer;
import com.atsuishio.superbwarfare.tools.SpritePixelHelper;
import com.ralreza.tacz_sewv.client.perf.DogTagTextureCache;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Routes the dog-tag icon lookup of the SBW vehicle renderers through {@link DogTagTextureCache}.
 */
@Mixin(value = {GeoVehicleRenderer.class, VehicleRenderer.class}, remap = false)
public abstract class MixinDogTagIconCache {

    // This is the JVM descriptor of the redirect target: it takes a List and a String and returns
    // a ResourceLocation.
    private static final String GET_DOG_TAG_ICON = "Lcom/atsuishio/superbwarfare/tools/"
            + "SpritePixelHelper;getDogTagIcon(Ljava/util/List;Ljava/lang/String;)"
            + "Lnet/minecraft/resources/ResourceLocation;";

    // With require = 0, a renderer with no matching call is left unchanged instead of failing the
    // mixin.
    @Redirect(
            method = {"render*", "renderRecursively*"},
            at = @At(value = "INVOKE", target = GET_DOG_TAG_ICON, remap = false),
            remap = false,
            require = 0
    )
    private ResourceLocation tacz_sewv$cachedDogTagIcon(SpritePixelHelper helper, List<?> grid, String path) {
        // The raw List cast drops the wildcard so the grid is passed on as received.
        return DogTagTextureCache.icon(helper, (List) grid, path);
    }
}
