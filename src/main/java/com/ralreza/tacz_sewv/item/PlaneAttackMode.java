package com.ralreza.tacz_sewv.item;

/**
 * Which targets a plane called on the radio may attack; stored by ordinal. Same constants as
 * {@link PlaneRole}, which the order wheel uses.
 */
public enum PlaneAttackMode {
    AUTO,
    CAS,
    FIGHTER;

    /** Out-of-range ordinals fall back to AUTO. */
    public static PlaneAttackMode byOrdinal(int ordinal) {
        PlaneAttackMode[] v = values();
        return ordinal >= 0 && ordinal < v.length ? v[ordinal] : AUTO;
    }
}
