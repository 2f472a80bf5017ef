package com.ralreza.tacz_sewv.entity.ai.command;

/**
 * The battle geometry a {@link Play} judges, on the x/z plane: the battle axis
 * (any length; zero means none; a formation laid on it faces the reverse
 * direction, see FormationFrame.ofBattleAxis) and the centroid of the known enemy.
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
