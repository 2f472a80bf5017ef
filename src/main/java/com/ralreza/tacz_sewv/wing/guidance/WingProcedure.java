package com.ralreza.tacz_sewv.wing.guidance;

import com.ralreza.tacz_sewv.wing.physics.WingState;

/**
 * One unit of navigation the stack flies each tick: it begins, supplies a
 * {@link WingReference}, and reports its own completion.
 */
public interface WingProcedure {

    WingProcedureId id();

    /** Legality: when false, the stack installs an orbit instead. */
    default boolean canBegin(WingState state, WingSituation sit) {
        // Returning false never blocks the wish outright; the stack substitutes an orbit.
        return true;
    }

    /** Latch per-run state at the start of the procedure. */
    void begin(WingState state, WingSituation sit, double time);

    /** The reference this leaf flies this tick. */
    WingReference refAt(double time, WingState state, WingSituation sit);

    /** Self-determined completion. */
    boolean isComplete(WingState state, WingSituation sit, double time);

    /**
     * Sticky procedures are not replaced by a different wish of the same or lower class until
     * they complete themselves. Default off.
     */
    default boolean sticky() {
        // A higher-class wish still replaces a sticky procedure.
        return false;
    }

    /** Gate on firing while this procedure is active. */
    default boolean fireWindow(WingState state, WingSituation sit) {
        // Default allows firing; the stack also allows it when nothing is active.
        return true;
    }

    /** Procedure-specific actuation (gear, flaps, speed brake). */
    default boolean gearDown() {
        return false;
    }

    /**
     * Defaults match the stack's values when no procedure is installed.
     */
    default double flap() {
        return 0.0;
    }

    default double brake() {
        return 0.0;
    }
}
