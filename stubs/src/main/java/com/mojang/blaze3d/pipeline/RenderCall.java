// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.pipeline.RenderCall (not served by any registry).
package com.mojang.blaze3d.pipeline;

/** Work queued for the render thread. */
@FunctionalInterface
public interface RenderCall {
    void execute();
}
