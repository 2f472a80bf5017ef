// Stand-in for Minecraft 1.20.1 net.minecraft.util.Mth (not served by any registry).
package net.minecraft.util;

/** Math helpers with vanilla semantics (table sine/cosine, floor, clamp, wrapDegrees, lerp). */
public final class Mth {
    private static final float[] SIN = new float[65536];

    static {
        for (int i = 0; i < SIN.length; i++) SIN[i] = (float) Math.sin(i * Math.PI * 2.0 / 65536.0);
    }

    private Mth() {
    }

    /** sin(radians), from the 65536-entry table */
    public static float m_14031_(float f) {
        return SIN[(int) (f * 10430.378F) & 65535];
    }

    /** cos(radians), from the same table */
    public static float m_14089_(float f) {
        return SIN[(int) (f * 10430.378F + 16384.0F) & 65535];
    }

    /** sqrt(float) */
    public static float m_14116_(float f) {
        return (float) Math.sqrt(f);
    }

    /** floor(float) */
    public static int m_14143_(float f) {
        int i = (int) f;
        return f < i ? i - 1 : i;
    }

    /** floor(double) */
    public static int m_14107_(double d) {
        int i = (int) d;
        return d < i ? i - 1 : i;
    }

    /** clamp(int, min, max) */
    public static int m_14045_(int v, int min, int max) {
        return v < min ? min : Math.min(v, max);
    }

    /** clamp(float, min, max) */
    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    /** clamp(double, min, max) */
    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    /** atan2(y, x) */
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    /** wrapDegrees(float): into [-180, 180) */
    public static float m_14177_(float f) {
        float w = f % 360.0F;
        if (w >= 180.0F) w -= 360.0F;
        if (w < -180.0F) w += 360.0F;
        return w;
    }

    /** wrapDegrees(double): into [-180, 180) */
    public static double m_14175_(double d) {
        double w = d % 360.0;
        if (w >= 180.0) w -= 360.0;
        if (w < -180.0) w += 360.0;
        return w;
    }

    /** lerp(delta, start, end) */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** lerp(delta, start, end) for floats */
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** rotLerp(delta, start, end): lerp of angles the short way round */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }
}
