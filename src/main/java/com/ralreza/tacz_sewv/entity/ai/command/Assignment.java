package com.ralreza.tacz_sewv.entity.ai.command;

import javax.annotation.Nullable;

/**
 * One unit's part in a squad play: its role, the flank side for flankers, the
 * destination on the x/z plane, and once laid out its formation slot and the
 * facing of that slot. Immutable; {@link #withSlot} gives a laid-out copy.
 */
public final class Assignment {

    /** {@link #slot} before the assignment is laid out in a formation. */
    public static final int NO_SLOT = -1;

    public enum Role {
        /** Swing round the enemy on {@link FlankSide}. */
        FLANK,
        /** No play task: stay put. Not laid out. */
        IDLE_HOLD,
        /** No play task: keep travelling. Not laid out. */
        IDLE_TRAVEL,
    }

    public enum FlankSide {
        LEFT,
        RIGHT,
    }

    public final int unitId;
    public final Role role;
    @Nullable
    public final FlankSide flankSide;
    public final double destX;
    public final double destZ;
    public final int slot;
    /** Facing of the slot on the x/z plane; (0, 0) until laid out. */
    public final double faceX;
    public final double faceZ;

    public Assignment(int unitId, Role role, @Nullable FlankSide flankSide, double destX, double destZ) {
        this(unitId, role, flankSide, destX, destZ, NO_SLOT, 0.0, 0.0);
    }

    private Assignment(int unitId, Role role, @Nullable FlankSide flankSide, double destX, double destZ,
                       int slot, double faceX, double faceZ) {
        this.unitId = unitId;
        this.role = role;
        this.flankSide = flankSide;
        this.destX = destX;
        this.destZ = destZ;
        this.slot = slot;
        this.faceX = faceX;
        this.faceZ = faceZ;
    }

    /** The same unit, role and side moved to formation slot {@code slot} at (x, z), facing (fx, fz). */
    public Assignment withSlot(int slot, double x, double z, double fx, double fz) {
        return new Assignment(unitId, role, flankSide, x, z, slot, fx, fz);
    }
}
