// Stand-in for the TACZ mod's MuzzleFlash display data (not served by any registry).
package com.tacz.guns.client.resource.pojo.display.gun;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** A gun's muzzle-flash display: its texture (null when the gun pack gives none). */
public class MuzzleFlash {

    @Nullable private final ResourceLocation texture;

    public MuzzleFlash(@Nullable ResourceLocation texture) {
        this.texture = texture;
    }

    @Nullable
    public ResourceLocation getTexture() {
        return texture;
    }
}
