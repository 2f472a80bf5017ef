package com.ralreza.tacz_sewv.client.map;

/**
 * Pure rotation math for the rotated minimap, kept free of {@code Minecraft}
 * so it can be tested on its own.
 */
public final class MinimapMath {

    private MinimapMath() {
    }

    /** Bearing offset in degrees: {@code atan2(pc, ps)}. */
    public static float bearingOffsetDeg(double ps, double pc) {
        // The argument order is (pc, ps): ps = 1, pc = 0 gives 0°, and ps = 0, pc = 1 gives 90°.
        return (float) Math.toDegrees(Math.atan2(pc, ps));
    }

    /**
     * World block delta to minimap pixel offsets, rotated by the
     * {@code (ps, pc)} pair and zoomed by {@code zoom}.
     */
    public static double projectX(double ps, double pc, double zoom, double dx, double dz) {
        // With ps = 1 and pc = 0 the delta passes through unrotated, only scaled by zoom. With ps
        // = 0 and pc = 1 it turns 90°, giving (−dz, dx).
        return (ps * dx - pc * dz) * zoom;
    }

    public static double projectY(double ps, double pc, double zoom, double dx, double dz) {
        return (pc * dx + ps * dz) * zoom;
    }
}
