// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.MultiBufferSource (not served by any registry).
package net.minecraft.client.renderer;

/** Vertex buffers by render type (nothing is drawn). */
public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        private int batchesEnded;

        /** endBatch: draws every pending buffer (here: counts the flush). */
        public void m_109911_() {
            batchesEnded++;
        }

        /** How many times the batch was ended (flushed). */
        public int batchesEnded() {
            return batchesEnded;
        }
    }
}
