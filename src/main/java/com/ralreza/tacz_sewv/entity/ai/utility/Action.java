package com.ralreza.tacz_sewv.entity.ai.utility;

/**
 * The actions the utility AI scores. The ordinal travels as one byte in
 * {@code PacketDoctrinePreview}, so constants are only ever appended.
 */
public enum Action {
    ATTACK,
    ADVANCE,
    RETREAT,
    FLANK_LEFT,
    FLANK_RIGHT,
    HOLD,
    DEPLOY_SMOKE,
    SUPPRESS,
    PATROL,
    SEARCH_LAST_KNOWN;

    public static final Action[] VALUES;

    static {
        // Caching avoids the new array that every values() call returns.
        VALUES = values();
    }
}
