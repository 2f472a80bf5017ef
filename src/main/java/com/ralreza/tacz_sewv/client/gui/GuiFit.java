package com.ralreza.tacz_sewv.client.gui;

/** Fits panel widths and content scales to the screen, keeping a small margin on each side. */
public final class GuiFit {
    /** Space kept free at each screen edge, in GUI px. */
    private static final int MARGIN = 8;

    private GuiFit() {}

    /** The preferred width, narrowed to what the screen holds. */
    public static int panelW(int preferred, int screenW) {
        return Math.max(0, Math.min(preferred, screenW - 2 * MARGIN));
    }

    /** A fraction of the screen width, clamped to min..max, and never wider than the screen holds. */
    public static int panelW(int screenW, float frac, int min, int max) {
        int w = Math.max(min, Math.min(max, Math.round(screenW * frac)));
        return panelW(w, screenW);
    }

    /** The scale (at most 1) that fits {@code contentW} px into the screen. */
    public static float fitScale(int contentW, int screenW) {
        if (contentW <= 0) return 1f;
        return Math.max(0f, Math.min(1f, (screenW - 2 * MARGIN) / (float) contentW));
    }
}
