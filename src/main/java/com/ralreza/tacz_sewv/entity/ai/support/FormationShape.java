package com.ralreza.tacz_sewv.entity.ai.support;

/**
 * Shapes a formation can take. {@link com.ralreza.tacz_sewv.entity.ai.formation.FormationGeometry}
 * turns each into slot offsets; names are read case-insensitively from formation JSON.
 */
public enum FormationShape {
    LINE,
    COLUMN,
    WEDGE,
    RING,
    ECHELON_LEFT,
    ECHELON_RIGHT;

    /** The shape seen from the other flank: the echelons swap, the rest are symmetric. */
    public FormationShape mirror() {
        return switch (this) {
            case ECHELON_LEFT -> ECHELON_RIGHT;
            case ECHELON_RIGHT -> ECHELON_LEFT;
            default -> this;
        };
    }
}
