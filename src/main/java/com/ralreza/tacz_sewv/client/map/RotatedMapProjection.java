package com.ralreza.tacz_sewv.client.map;

/**
 * The rotated minimap's projection: the offset from the origin, rotated and
 * zoomed through {@link MinimapMath}, culled against a square of half-size
 * {@code halfView}.
 */
public record RotatedMapProjection(
        double ps, double pc, double zoom, double originX, double originZ, float halfView)
        implements MapProjection {

    @Override
    public int[] toScreen(double worldX, double worldZ) {
        double dx = worldX - originX;
        double dz = worldZ - originZ;
        // Results are offsets around 0 rather than from a top-left corner, which is why intersects
        // is symmetric about 0.
        return new int[] {
                (int) Math.round(MinimapMath.projectX(ps, pc, zoom, dx, dz)),
                (int) Math.round(MinimapMath.projectY(ps, pc, zoom, dx, dz)) };
    }

    @Override
    public double lengthPx(double blocks) {
        // Uses zoom alone. Rotation keeps lengths only while ps² + pc² = 1.
        return blocks * zoom;
    }

    @Override
    public boolean intersects(int x0, int y0, int x1, int y1) {
        // Inclusive square [−halfView, halfView] on both axes.
        return x1 >= -halfView && y1 >= -halfView && x0 <= halfView && y0 <= halfView;
    }
}
