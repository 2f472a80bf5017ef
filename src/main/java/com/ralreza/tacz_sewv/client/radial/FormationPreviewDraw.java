package com.ralreza.tacz_sewv.client.radial;

/** Formation preview drawing helpers shared by the wheel's draw parts. */
public final class FormationPreviewDraw {
    private FormationPreviewDraw() {}

    /** {@code argb} with its alpha multiplied by {@code alpha} (clamped to 0..1). */
    public static int scaleAlpha(int argb, float alpha) {
        float f = Math.max(0f, Math.min(1f, alpha));
        int a = Math.round((argb >>> 24) * f);
        return (a << 24) | (argb & 0xFFFFFF);
    }
}
