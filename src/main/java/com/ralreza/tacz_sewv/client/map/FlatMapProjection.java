package com.ralreza.tacz_sewv.client.map;

/**
 * Flat north-up map projection: screen_x = width/2 + (worldX &#8722; cx)
 * &#183; ppb, screen_y = height/2 + (worldZ &#8722; cz) &#183; ppb
 * (x east, z south).
 */
public record FlatMapProjection(
        double cameraX, double cameraZ, double pxPerBlock, int width, int height)
        implements MapProjection {

    @Override
    public int[] toScreen(double worldX, double worldZ) {
        double px = (worldX - cameraX) * pxPerBlock;
        double pz = (worldZ - cameraZ) * pxPerBlock;
        // Rounds rather than truncating, so negative offsets are not pulled toward zero: −2.6
        // gives −3, not −2.
        return new int[] {
                (int) Math.round(width / 2.0 + px),
                (int) Math.round(height / 2.0 + pz) };
    }

    @Override
    public double lengthPx(double blocks) {
        return blocks * pxPerBlock;
    }

    @Override
    public boolean intersects(int x0, int y0, int x1, int y1) {
        // Inclusive on every edge; the frame is [0,width]×[0,height].
        return x1 >= 0 && y1 >= 0 && x0 <= width && y0 <= height;
    }
}
