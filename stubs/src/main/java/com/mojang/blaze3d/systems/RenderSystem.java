// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.systems.RenderSystem (not served by any registry).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

/**
 * Render state without a GPU: blend state is remembered, nothing is drawn. The one thread that
 * runs the host is the render thread; render calls recorded from elsewhere run at the next frame
 * (the host's client tick).
 */
public final class RenderSystem {
    private static final java.util.concurrent.ConcurrentLinkedQueue<Runnable> RECORDED = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private static Thread renderThread = Thread.currentThread();
    private static boolean blend;
    private static GlStateManager.SourceFactor srcFactor = GlStateManager.SourceFactor.SRC_ALPHA;
    private static GlStateManager.DestFactor dstFactor = GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA;

    private RenderSystem() {}

    /** The host calls this from the thread that runs the client. */
    public static void initRenderThread() { renderThread = Thread.currentThread(); }

    public static boolean isOnRenderThread() { return Thread.currentThread() == renderThread; }

    public static void recordRenderCall(com.mojang.blaze3d.pipeline.RenderCall call) {
        RECORDED.add(call::execute);
    }

    /** Runs the render calls recorded so far (the host's client, once per frame). */
    public static void replayQueue() {
        for (Runnable r; (r = RECORDED.poll()) != null; ) r.run();
    }

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static void defaultBlendFunc() {
        blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
        srcFactor = src;
        dstFactor = dst;
    }
}
