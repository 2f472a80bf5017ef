// Stand-in for the Xaero minimap mod's MinimapElementReader (not served by any registry).
package xaero.hud.minimap.element.render;

/** Reads an element's map position and boxes for a renderer. */
public abstract class MinimapElementReader<E, C> {
    public abstract boolean isHidden(E element, C context);

    /** Element coordinates per map coordinate. */
    public abstract double getCoordinateScale(E element, C context, MinimapElementRenderInfo info);

    public abstract double getRenderX(E element, C context, float partialTicks);

    public abstract double getRenderY(E element, C context, float partialTicks);

    public abstract double getRenderZ(E element, C context, float partialTicks);

    public abstract int getInteractionBoxLeft(E element, C context, float partialTicks);

    public abstract int getInteractionBoxRight(E element, C context, float partialTicks);

    public abstract int getInteractionBoxTop(E element, C context, float partialTicks);

    public abstract int getInteractionBoxBottom(E element, C context, float partialTicks);

    public abstract int getRenderBoxLeft(E element, C context, float partialTicks);

    public abstract int getRenderBoxRight(E element, C context, float partialTicks);

    public abstract int getRenderBoxTop(E element, C context, float partialTicks);

    public abstract int getRenderBoxBottom(E element, C context, float partialTicks);
}
