package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.zone.ZoneGeometry;

/** Chunk geometry of drawn front lines. */
public final class FrontlineMath {
    private FrontlineMath() {}

    /**
     * Every chunk the segment from (x0, z0) to (x1, z1) passes through, in order from the start,
     * as {@link ZoneGeometry#pack} keys (grid traversal, so no crossed chunk is skipped).
     */
    public static long[] chunksAlong(double x0, double z0, double x1, double z1) {
        double ax = x0 / 16.0, az = z0 / 16.0, bx = x1 / 16.0, bz = z1 / 16.0;
        int cx = (int) Math.floor(ax), cz = (int) Math.floor(az);
        int ex = (int) Math.floor(bx), ez = (int) Math.floor(bz);
        int n = Math.abs(ex - cx) + Math.abs(ez - cz) + 1;
        long[] out = new long[n];
        double dx = bx - ax, dz = bz - az;
        int sx = dx > 0 ? 1 : -1, sz = dz > 0 ? 1 : -1;
        // Parametric distance to the next vertical / horizontal chunk border, and per chunk step.
        double tdx = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dx);
        double tdz = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dz);
        double tx = dx == 0 ? Double.POSITIVE_INFINITY : (sx > 0 ? cx + 1 - ax : ax - cx) * tdx;
        double tz = dz == 0 ? Double.POSITIVE_INFINITY : (sz > 0 ? cz + 1 - az : az - cz) * tdz;
        int k = 0;
        out[k++] = ZoneGeometry.pack(cx, cz);
        while (k < n) {
            if (tx < tz) { cx += sx; tx += tdx; } else { cz += sz; tz += tdz; }
            out[k++] = ZoneGeometry.pack(cx, cz);
        }
        return out;
    }
}
