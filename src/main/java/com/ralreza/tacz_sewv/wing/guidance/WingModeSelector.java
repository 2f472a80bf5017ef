package com.ralreza.tacz_sewv.wing.guidance;

import com.ralreza.tacz_sewv.heli.guidance.ModeSelector;

/**
 * Picks the wing procedure to fly and its precedence class from a situation. Pure and
 * side-effect free into a {@link Choice}; no anchor is a valid state.
 */
public final class WingModeSelector {

    /** Hysteresis for leaving transit (arrive) and re-entering it (depart), times orbit radius. */
    public static final double ARRIVE = 1.2;

    /**
     * ARRIVE is below DEPART, which gives a dead band. With orbit radius 100, transit ends inside
     * 120, but an orbit only resumes transit beyond 250.
     */
    public static final double DEPART = 2.5;

    /** A decision: what to fly, and at what class. */
    public record Choice(WingProcedureId id, ModeSelector.Precedence precedence) {}

    private WingModeSelector() {}

    /** Whether the id is one of the attack runs. */
    public static boolean isRun(WingProcedureId id) {
        return id == WingProcedureId.ATTACK_DIVE
                || id == WingProcedureId.ATTACK_LEVEL
                || id == WingProcedureId.ATTACK_MARK;
    }

    public static Choice select(WingSituation s) {
        // Class used for destination and orbit wishes. Patrol is always FREENAV.
        ModeSelector.Precedence nav = s.underOrders
                ? ModeSelector.Precedence.ORDERED
                : ModeSelector.Precedence.FREENAV;

        // Precedence 1: a RETURN leash with an anchor sends the wing home.
        if (s.leash == WingSituation.Leash.RETURN && s.hasAnchor) {
            // Checked before the target ladder, so RETURN overrides even a valid target, under
            // orders or not.
            return new Choice(WingProcedureId.RTB, ModeSelector.Precedence.ORDERED);
        }

        // Precedence 2: the target ladder, unless under orders.
        if (s.targetValid && !s.underOrders) {
            boolean inRun = isRun(s.active);
            // RECALL is only consulted when there is a valid target. Without one, the selector
            // falls through to destination or orbit.
            if (s.leash == WingSituation.Leash.RECALL && s.hasAnchor) {
                // Recall: a run in progress breaks off, otherwise head home.
                return inRun
                        ? new Choice(WingProcedureId.BREAK, ModeSelector.Precedence.ATTACK)
                        : new Choice(WingProcedureId.RTB, ModeSelector.Precedence.ORDERED);
            }
            // While a run is active, the selector always asks for BREAK. The run continues only as
            // long as the stack keeps it, through stickiness.
            if (inRun) {
                // A run in progress asks for the break that follows it.
                return new Choice(WingProcedureId.BREAK, ModeSelector.Precedence.ATTACK);
            }
            // Any one of these (out of range, not established, or unsafe) keeps the wing in
            // ingress.
            if (s.targetDistance > s.engageRange || !s.established || !s.runSafe) {
                return new Choice(WingProcedureId.INGRESS, ModeSelector.Precedence.ATTACK);
            }
            // Mark takes priority over level, and level over dive.
            WingProcedureId run = s.isMark
                    ? WingProcedureId.ATTACK_MARK
                    : (s.levelDelivery ? WingProcedureId.ATTACK_LEVEL : WingProcedureId.ATTACK_DIVE);
            return new Choice(run, ModeSelector.Precedence.ATTACK);
        }

        // Precedence 3: a destination, with hysteresis between transit and orbit.
        if (s.hasDestination) {
            // The threshold depends on whether transit is already active. This is the hysteresis.
            double threshold = (s.active == WingProcedureId.TRANSIT ? ARRIVE : DEPART) * s.orbitRadius;
            return new Choice(
                    s.destDistance > threshold ? WingProcedureId.TRANSIT : WingProcedureId.ORBIT, nav);
        }

        // Precedence 4: patrol when autonomous and unanchored, otherwise orbit.
        if (s.autonomous && !s.hasAnchor) {
            return new Choice(WingProcedureId.PATROL, ModeSelector.Precedence.FREENAV);
        }
        return new Choice(WingProcedureId.ORBIT, nav);
    }
}
