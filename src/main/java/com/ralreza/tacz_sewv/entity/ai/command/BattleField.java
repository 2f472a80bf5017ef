package com.ralreza.tacz_sewv.entity.ai.command;

/**
 * The battle geometry a {@link Play} judges: the advance axis (any length; a
 * zero axis means none) and the centroid of the known enemy, on the x/z plane.
 */
public final class BattleField {
    public final double axisX;
    public final double axisZ;
    public final double enemyCentroidX;
    public final double enemyCentroidZ;

    public BattleField(double axisX, double axisZ, double enemyCentroidX, double enemyCentroidZ) {
        this.axisX = axisX;
        this.axisZ = axisZ;
        this.enemyCentroidX = enemyCentroidX;
        this.enemyCentroidZ = enemyCentroidZ;
    }
}
