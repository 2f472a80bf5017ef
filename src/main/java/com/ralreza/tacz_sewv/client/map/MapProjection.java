package com.ralreza.tacz_sewv.client.map;

import net.minecraft.core.BlockPos;

/**
 * The map projection seam: where a world position lands in this frame's
 * screen space, plus the scale and culling vocabulary a painter needs.
 */
public interface MapProjection {

    /** Block coordinates &#8594; screen pixel {x, y} this frame. */
    int[] toScreen(double worldX, double worldZ);

    default int[] toScreen(BlockPos pos) {
        // Adds 0.5 to aim at the block centre, so block x 10 projects from 10.5.
        return toScreen(pos.m_123341_() + 0.5, pos.m_123343_() + 0.5);
    }

    /** A world-block length at frame scale. */
    double lengthPx(double blocks);

    /** Does the box {@code [x0,x1]&#215;[y0,y1]} overlap the drawable frame. */
    boolean intersects(int x0, int y0, int x1, int y1);

    /** Cull against a fixed-size square around the projected position. */
    default boolean onScreen(int[] point) {
        // A 32 px box, so a marker whose centre lies up to 16 px outside the frame still counts as
        // on screen.
        return intersects(point[0] - 16, point[1] - 16, point[0] + 16, point[1] + 16);
    }
}
