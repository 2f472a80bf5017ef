package com.ralreza.tacz_sewv.heli.guidance;

/** Guidance precedence shared by the flight models. */
public final class ModeSelector {

    /**
     * Precedence class of a guidance wish. Ordinals rise with strength: a wish of a higher class
     * replaces a sticky procedure of a lower one.
     */
    public enum Precedence {
        /** Free navigation: patrol and loiter. */
        FREENAV,
        /** A standing order or the way home. */
        ORDERED,
        /** Attack runs and their breaks. */
        ATTACK
    }

    private ModeSelector() {}
}
