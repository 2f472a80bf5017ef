package com.ralreza.tacz_sewv.client.invasion;

import com.ralreza.tacz_sewv.invasion.InvasionHud;

import javax.annotation.Nullable;

/**
 * Client copy of the invasion HUD state. Each update is a new snapshot instance, which map
 * painters use as their cache key; null while no invasion runs.
 */
public final class InvasionHudClient {
    @Nullable
    private static InvasionHud.Snapshot snapshot;

    private InvasionHudClient() {}

    @Nullable
    public static InvasionHud.Snapshot snapshot() {
        return snapshot;
    }

    public static boolean isActive() {
        return snapshot != null;
    }

    /** Takes the server's latest HUD state; null ends the invasion view. */
    public static void accept(@Nullable InvasionHud.Snapshot snap) {
        snapshot = snap;
    }
}
