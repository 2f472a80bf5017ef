// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.MultiBufferSource (not served by any registry).
package net.minecraft.client.renderer;

/** Vertex buffers by render type (nothing is drawn). */
public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
    }
}
