package com.ralreza.tacz_sewv.util;

import net.minecraft.server.level.ServerPlayer;

/**
 * Who may save the world's vehicle pools, vehicle classes and target stacks.
 */
public final class PoolEditorAccess {

    private PoolEditorAccess() {
    }

    /** Operators (permission level 2, as for the zone editor) only. */
    public static boolean mayEdit(ServerPlayer player) {
        return player.m_20310_(2);
    }
}
