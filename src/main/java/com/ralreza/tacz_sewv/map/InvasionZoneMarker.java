package com.ralreza.tacz_sewv.map;

import net.minecraft.core.BlockPos;

/**
 * An invasion capture point (kind 1) or team base (any other kind) on the map, built from one
 * {@code InvasionHud} slot. Sides are 0 = neutral, 1 = team A, 2 = team B.
 */
public record InvasionZoneMarker(int index, int kind, BlockPos pos, int ownerSide, int conquerSide,
                                 float progress, boolean capturing, int colorA, int colorB, int colorNeutral,
                                 String teamA, String teamB) {

    public boolean isBase() {
        return kind != 1;
    }

    public int ownerArgb() {
        return sideArgb(ownerSide);
    }

    /** Colour of the side capturing the slot. */
    public int conquerArgb() {
        return sideArgb(conquerSide);
    }

    private int sideArgb(int side) {
        return side == 1 ? colorA : side == 2 ? colorB : colorNeutral;
    }

    public double x() {
        return pos.m_123341_() + 0.5;
    }

    public double y() {
        return pos.m_123342_();
    }

    public double z() {
        return pos.m_123343_() + 0.5;
    }
}
