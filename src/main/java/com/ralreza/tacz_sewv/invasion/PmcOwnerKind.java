package com.ralreza.tacz_sewv.invasion;

/** Who owns the PMC units a team base fields; sent as its ordinal. */
public enum PmcOwnerKind {
    /** Nobody: the units are unowned. */
    NONE,
    /** One player, named by the owner value. */
    PLAYER,
    /** A scoreboard team, named by the owner value. */
    TEAM;

    /** Out-of-range ordinals read as NONE. */
    public static PmcOwnerKind fromOrdinal(int ordinal) {
        PmcOwnerKind[] v = values();
        return ordinal >= 0 && ordinal < v.length ? v[ordinal] : NONE;
    }
}
