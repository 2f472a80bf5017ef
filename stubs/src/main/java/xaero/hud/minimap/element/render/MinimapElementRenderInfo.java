// Stand-in for the Xaero minimap mod's MinimapElementRenderInfo (not served by any registry).
package xaero.hud.minimap.element.render;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** One render pass's inputs: where, which dimension, the map's centre, the frame's partial tick and map scale. */
public class MinimapElementRenderInfo {
    public final MinimapElementRenderLocation location;
    public final ResourceKey<Level> mapDimension;
    public final Vec3 renderPos;
    public final float partialTicks;
    public final double backgroundCoordinateScale;

    public MinimapElementRenderInfo(MinimapElementRenderLocation location, ResourceKey<Level> mapDimension, Vec3 renderPos,
            float partialTicks, double backgroundCoordinateScale) {
        this.location = location;
        this.mapDimension = mapDimension;
        this.renderPos = renderPos;
        this.partialTicks = partialTicks;
        this.backgroundCoordinateScale = backgroundCoordinateScale;
    }
}
