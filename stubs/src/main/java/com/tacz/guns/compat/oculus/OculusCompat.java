// Stand-in for the TACZ gun mod's shader-pack compat (not served by any registry).
package com.tacz.guns.compat.oculus;

import net.minecraft.client.renderer.MultiBufferSource;

/**
 * Shader-pack hooks. No shader-pack mod is present here, so no render pack is in use and batches
 * are never flushed early.
 */
public final class OculusCompat {
    private OculusCompat() {}

    public static boolean isUsingRenderPack() {
        return false;
    }

    /** Flushes the batch when a render pack needs it; returns whether it did. */
    public static boolean endBatch(MultiBufferSource.BufferSource bufferSource) {
        return isUsingRenderPack();
    }
}
