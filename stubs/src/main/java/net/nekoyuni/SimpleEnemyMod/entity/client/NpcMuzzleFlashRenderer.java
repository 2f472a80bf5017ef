// Stand-in for the SEM mod's NpcMuzzleFlashRenderer (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.client;

import javax.annotation.Nullable;

import com.tacz.guns.client.resource.pojo.display.gun.MuzzleFlash;

import net.minecraft.resources.ResourceLocation;

/**
 * Muzzle flashes of NPC gunners. Drawing is the client renderer's; in this host it draws nothing
 * and keeps what the last flash would have shown (texture, size, fade).
 */
public final class NpcMuzzleFlashRenderer {

    /** A flash lasts this long, in milliseconds. */
    public static final long FLASH_MILLIS = 50L;

    @Nullable private static ResourceLocation lastTexture;
    private static float lastScale;
    private static float lastAlpha;

    private NpcMuzzleFlashRenderer() {}

    /** Where and how big the flash of one shooter is drawn. */
    public record FlashData(double x, double y, double z, float yaw, float pitch, float scale) {}

    public static void doRender(MuzzleFlash muzzleFlash, FlashData data, long elapsedTime) {
        if (elapsedTime < 0 || elapsedTime > FLASH_MILLIS) return;
        lastTexture = muzzleFlash.getTexture();
        lastScale = data.scale();
        lastAlpha = 1.0f - (float) elapsedTime / FLASH_MILLIS;
    }

    @Nullable
    public static ResourceLocation getLastTexture() {
        return lastTexture;
    }

    public static float getLastScale() {
        return lastScale;
    }

    public static float getLastAlpha() {
        return lastAlpha;
    }
}
