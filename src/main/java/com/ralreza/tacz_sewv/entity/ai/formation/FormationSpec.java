package com.ralreza.tacz_sewv.entity.ai.formation;

import com.ralreza.tacz_sewv.entity.ai.support.FormationShape;

/**
 * Immutable description of a vehicle formation; every slot position is
 * derived from it by {@link FormationGeometry}. Pure data.
 */
public record FormationSpec(
        FormationShape shape,
        double spacing,
        double width,
        double length,
        int rowSize,
        /**
         * How the formation sits on its anchor: TRAIL keeps the raw slot
         * offsets, CENTRED moves the mean of all slots onto the anchor.
         */
        Placement placement) {

    /**
     * CENTRED shifts every slot by the same mean offset, so the shape and spacing stay unchanged.
     */
    public enum Placement { TRAIL, CENTRED }
}
