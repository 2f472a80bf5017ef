// Stand-in for the Xaero minimap mod's MultiTextureRenderTypeRendererProvider (not served by any registry).
package xaero.common.graphics.renderer.multitexture;

/** Batches textured quads of element renderers; the stand-in renderer draws nothing, so it holds nothing. */
public class MultiTextureRenderTypeRendererProvider {
}
