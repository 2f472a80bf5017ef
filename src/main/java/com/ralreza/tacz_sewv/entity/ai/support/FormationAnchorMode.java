package com.ralreza.tacz_sewv.entity.ai.support;

/** What a formation's slots are laid around; the id is the ordinal stored on each member. */
public enum FormationAnchorMode {
    /** Around a unit leader, moving with it. */
    UNIT,
    /** Around a fixed point (the owner's position until an anchor is frozen). */
    POSITION;

    private static final FormationAnchorMode[] VALUES = values();

    public int id() { return ordinal(); }

    /** Mode for a stored id; an unknown id reads as POSITION. */
    public static FormationAnchorMode byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : POSITION;
    }
}
