// Stand-in for the Xaero minimap mod's MinimapElementRenderProvider (not served by any registry).
package xaero.hud.minimap.element.render;

/** Hands a renderer its elements for one pass. */
public abstract class MinimapElementRenderProvider<E, C> {
    public abstract void begin(MinimapElementRenderLocation location, C context);

    public abstract boolean hasNext(MinimapElementRenderLocation location, C context);

    public abstract E getNext(MinimapElementRenderLocation location, C context);

    public abstract void end(MinimapElementRenderLocation location, C context);
}
